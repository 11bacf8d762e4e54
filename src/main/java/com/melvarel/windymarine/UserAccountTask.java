/*
 * Fetches the current Dropbox account off the UI thread and reports the outcome to a delegate.
 * doInBackground stores any DbxException or RuntimeException in the error field and returns null.
 * onPostExecute checks that field first, so the delegate receives exactly one callback: onError or
 * onAccountReceived.
 */
package com.melvarel.windymarine;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * V ozadju vprasa Dropbox za racun uporabnika in rezultat ali napako preda delegatu.
 */
public class UserAccountTask extends AsyncTask<Void, Void, FullAccount> {

    public interface TaskDelegate {
        void onAccountReceived(FullAccount account);

        void onError(Exception error);
    }

    private final DbxClientV2 dbxClient;
    private final TaskDelegate delegate;
    private Exception error;

    public UserAccountTask(DbxClientV2 dbxClient, TaskDelegate delegate) {
        this.dbxClient = dbxClient;
        this.delegate = delegate;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return dbxClient.users().getCurrentAccount();
        } catch (DbxException | RuntimeException e) {
            // Kept in a field because doInBackground can hand only one value to onPostExecute.
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        if (error != null) {
            delegate.onError(error);
        } else {
            delegate.onAccountReceived(account);
        }
    }
}
