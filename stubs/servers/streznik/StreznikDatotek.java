/*
 * Stand-in for the update server (it can't be reached here): a local HTTP server on the loopback
 * address that serves the files of a folder under their path, whatever host the request names.
 * A run points the app at it with the JVM's http.proxyHost and http.proxyPort, so the URL in the
 * code stays as it is.
 */
package streznik;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class StreznikDatotek implements AutoCloseable {

    private final HttpServer streznik;

    public StreznikDatotek(final Path mapa) throws IOException {
        streznik = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        streznik.createContext("/", izmenjava -> {
            Path datoteka = mapa.resolve(izmenjava.getRequestURI().getPath().substring(1)).normalize();
            if (!datoteka.startsWith(mapa) || !Files.isRegularFile(datoteka)) {
                izmenjava.sendResponseHeaders(404, -1);
            } else {
                byte[] vsebina = Files.readAllBytes(datoteka);
                izmenjava.sendResponseHeaders(200, vsebina.length);
                try (OutputStream izhod = izmenjava.getResponseBody()) {
                    izhod.write(vsebina);
                }
            }
            izmenjava.close();
        });
        streznik.start();
    }

    /** Nastavi JVM, da gre ves promet http prek tega streznika. */
    public void kotPosrednik() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(streznik.getAddress().getPort()));
    }

    @Override
    public void close() {
        streznik.stop(0);
    }
}
