/*
 * Checks a user's permission on a background thread behind a modal progress dialog. A failure or a
 * false result is shown as an alert. A true result sets the flag that isAuthorized reports.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.norterel.restotablet.business.UsuarioBusiness;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.parent.SSAlertDialog;

public class UserAuthorizationTask extends AsyncTask<UsuarioDTO, Void, Boolean> {

    private final Context context;
    private ProgressDialog progress;
    /**
     * Stays false until onPostExecute sees a true result, so reading it earlier, or after an
     * error, gives false.
     */
    private boolean isAuthorized;
    private Exception error;

    public UserAuthorizationTask(final Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progress = ProgressDialog.show(context, null, "Aguarde, verificando usuário...", true, false);
    }

    @Override
    protected Boolean doInBackground(UsuarioDTO... params) {
        UsuarioDTO userDto = params[0];
        try {
            return UsuarioBusiness.getInstance().validateUserPermission(userDto);
        } catch (Exception e) {
            Log.e("SSResto", "Error while check user has permission/key", e);
            error = e;
            // The exception is also stored in error, so onPostExecute shows the failure dialog
            // rather than "Usuário inválido."
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (error != null) {
                SSAlertDialog.showErro(context, "Falha", "Falhou ao validar usuário.");
                return;
            }

            // A null result counts as not authorized.
            if (result != null && result == true) {
                isAuthorized = true;
            } else {
                SSAlertDialog.showAtencao(context, "Atenção", "Usuário inválido.");
            }
        } finally {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * Meaningful only after onPostExecute has run on the UI thread.
     */
    public boolean isAuthorized() {
        return isAuthorized;
    }

}
