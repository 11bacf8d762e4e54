package com.melvarel.windymarine;

import android.content.SharedPreferences;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Dostop do Dropboxa z zetonom, ki ga aplikacija hrani pod "access-token".
 */
public class DropboxClient {

    public static DbxClientV2 getClient(String accessToken) {
        DbxRequestConfig config = new DbxRequestConfig("windymarine/1.2.0");
        return new DbxClientV2(config, accessToken);
    }

    /** Povezan je, dokler ima aplikacija zeton. */
    public static boolean isLinked() {
        return MainActivity.ACCESS_TOKEN != null;
    }

    public static void logOut(SharedPreferences preferences) {
        preferences.edit().remove("access-token").commit();
    }
}
