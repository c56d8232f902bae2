/*
 * Closes the connection identified by the first string argument, off the UI thread; it expects at
 * least one argument.
 */
package net.norterel.restotablet.tasks;

import android.os.AsyncTask;

import net.norterel.restotablet.business.CaixaBusiness;

public class CloseConnectionTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... strings) {
        final String connString = strings[0];
        CaixaBusiness.getInstance().closeConnection(connString);
        return null;
    }
}
