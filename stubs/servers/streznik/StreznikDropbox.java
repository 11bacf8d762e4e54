/*
 * Stand-in for Dropbox's API servers (they can't be reached here): a local HTTP server on the
 * loopback address answering the two calls the app makes through dropbox-core-sdk. The current
 * account (users/get_current_account) is answered from the bearer token; an upload (files/upload)
 * is kept in a folder under the uploaded path and answered with that file's metadata. An unknown
 * token gets 401. The SDK's https addresses reach it through a URL stream handler that a run
 * installs (preusmeri); with no server running, every https connection is refused.
 */
package streznik;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance listens on a free loopback port and publishes that port in a system property. The
 * https handler installed once by preusmeri reads the property at every connection, so calls reach
 * whichever server was started last, whether it started before or after installation. Each request
 * is logged, checked against the accepted tokens and answered by the suffix of its path. Closing
 * removes the property, so later SDK connections fail instead of reaching a stopped port.
 */
public class StreznikDropbox implements AutoCloseable {

    /**
     * Holds the current server's port; the same key with ".namescen" appended marks that the
     * handler factory is installed.
     */
    private static final String VRATA = "streznik.dropbox.vrata";

    private final HttpServer streznik;
    private final Path mapa;
    private final List<String> zetoni;
    /** Klici, ki jih je streznik prejel: "zeton pot". */
    public final List<String> klici = new CopyOnWriteArrayList<>();

    public StreznikDropbox(Path mapa, String... zetoni) throws IOException {
        this.mapa = mapa;
        this.zetoni = Arrays.asList(zetoni);
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        streznik = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        streznik.createContext("/", this::odgovori);
        streznik.start();
        // Set after start, so the handler never targets a server that is not yet listening; a
        // second instance overwrites the port of the first.
        System.setProperty(VRATA, String.valueOf(streznik.getAddress().getPort()));
    }

    /** Namesti (enkrat na JVM) obdelovalca https, ki klice SDK preusmeri na tekoci streznik. */
    public static synchronized void preusmeri() {
        // URL.setURLStreamHandlerFactory throws an Error if called a second time in one JVM, so
        // this marker makes repeated calls return early.
        if (System.getProperty(VRATA + ".namescen") != null) {
            return;
        }
        // Returning null for protocols other than https leaves their default handlers in place.
        URL.setURLStreamHandlerFactory(protokol -> !"https".equals(protokol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return openConnection(u, Proxy.NO_PROXY);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                // Read per connection rather than at installation, so the port of the most
                // recently started server is used.
                String vrata = System.getProperty(VRATA);
                if (vrata == null) {
                    throw new ConnectException("Dropbox ni dosegljiv");
                }
                return new URL("http", "127.0.0.1", Integer.parseInt(vrata), "/" + u.getHost() + u.getFile())
                        .openConnection(Proxy.NO_PROXY);
            }
        });
        System.setProperty(VRATA + ".namescen", "da");
    }

    private void odgovori(HttpExchange izmenjava) throws IOException {
        String pot = izmenjava.getRequestURI().getPath();
        String avtorizacija = izmenjava.getRequestHeaders().getFirst("Authorization");
        // A missing header gives an empty token, which is accepted only if an empty string was
        // among the tokens.
        String zeton = avtorizacija == null ? "" : avtorizacija.replaceFirst("^Bearer ", "");
        byte[] vsebina = izmenjava.getRequestBody().readAllBytes();
        // Logged before the token check, so rejected calls appear in klici too.
        klici.add(zeton + " " + pot);
        if (!zetoni.contains(zeton)) {
            poslji(izmenjava, 401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
        } else if (pot.endsWith("/2/users/get_current_account")) {
            poslji(izmenjava, 200, racun(zeton));
        } else if (pot.endsWith("/2/files/upload")) {
            // Takes the first "path" value from the JSON in the Dropbox-API-Arg header.
            Matcher m = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]+)\"")
                    .matcher(izmenjava.getRequestHeaders().getFirst("Dropbox-API-Arg"));
            m.find();
            String imePoti = m.group(1);
            // The leading slash is stripped so the path resolves inside mapa, e.g. "/a/b.txt" is
            // written to mapa/a/b.txt.
            Path datoteka = mapa.resolve(imePoti.substring(1)).normalize();
            Files.createDirectories(datoteka.getParent());
            Files.write(datoteka, vsebina);
            poslji(izmenjava, 200, metapodatki(imePoti, vsebina.length));
        } else {
            poslji(izmenjava, 404, "{}");
        }
    }

    private static String racun(String zeton) {
        // Derived from the token's hash and padded with zeros to 40 characters, so the same token
        // always gets the same account id, e.g. "dbid:" plus eight hex digits plus 27 zeros.
        String id = ("dbid:" + Integer.toHexString(zeton.hashCode()) + "0000000000000000000000000000000000000000")
                .substring(0, 40);
        return "{\"account_id\": \"" + id + "\", \"name\": {\"given_name\": \"Jadralec\", \"surname\": \"Veter\","
                + " \"familiar_name\": \"Jadralec\", \"display_name\": \"Jadralec Veter\", \"abbreviated_name\": \"JV\"},"
                + " \"email\": \"jadralec@example.com\", \"email_verified\": true, \"disabled\": false,"
                + " \"locale\": \"sl\", \"referral_link\": \"https://www.dropbox.com/referrals/x\", \"is_paired\": false,"
                + " \"account_type\": {\".tag\": \"basic\"},"
                + " \"root_info\": {\".tag\": \"user\", \"root_namespace_id\": \"1\", \"home_namespace_id\": \"1\"}}";
    }

    private static String metapodatki(String pot, int velikost) {
        // Seconds precision in UTC with a literal Z, used for both modification times.
        SimpleDateFormat oblika = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        oblika.setTimeZone(TimeZone.getTimeZone("UTC"));
        String cas = oblika.format(new Date());
        // The name is the part after the last slash, the id follows from the path's hash, and rev
        // is nine hex digits from the low 36 bits of nanoTime.
        return "{\".tag\": \"file\", \"name\": \"" + pot.substring(pot.lastIndexOf('/') + 1) + "\", \"id\": \"id:"
                + Integer.toHexString(pot.hashCode()) + "\", \"client_modified\": \"" + cas + "\", \"server_modified\": \""
                + cas + "\", \"rev\": \"" + String.format("%09x", System.nanoTime() & 0xFFFFFFFFFL) + "\", \"size\": "
                + velikost + ", \"path_lower\": \"" + pot.toLowerCase(Locale.ROOT) + "\", \"path_display\": \"" + pot + "\"}";
    }

    private static void poslji(HttpExchange izmenjava, int koda, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        izmenjava.getResponseHeaders().set("Content-Type", "application/json");
        // The exact body length is sent, so the response is not chunked.
        izmenjava.sendResponseHeaders(koda, b.length);
        try (OutputStream izhod = izmenjava.getResponseBody()) {
            izhod.write(b);
        }
    }

    @Override
    public void close() {
        streznik.stop(0);
        System.clearProperty(VRATA);
    }
}
