/*
 * Fetches the cashier position on a background thread while a modal progress dialog is shown.
 * Depending on the result, it then either prints the position or shows a warning. An exception
 * from the fetch is kept in a field and reported in onPostExecute, which always closes the dialog.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.norterel.restotablet.business.CaixaBusiness;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.utils.ConfiguracoesUtils;

public class CashierPositionTask extends AsyncTask<Void, Void, Caixa> {

    private final Context context;
    private ProgressDialog progressDialog;
    /**
     * Set only by doInBackground; when non-null it takes precedence over any result.
     */
    private Exception error;

    public CashierPositionTask(final Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, null, "Buscando dados para impressão...", true, false);
    }

    @Override
    protected Caixa doInBackground(Void... voids) {
        final CaixaBusiness business = CaixaBusiness.getInstance();
        try {
            return business.getCashierPosition();
        } catch (Exception e) {
            Log.e("SSResto", "Erro ao buscar dados da impressão.", e);
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Caixa caixa) {
        try {
            if ( error != null ) {
                SSAlertDialog.showErro(context, "Falha", "Algo inesperado ocorreu, tente novamente.");
                return;
            }

            // Printing happens only for a non-null result with no error and an open cashier.
            if (caixa != null && ( caixa.hasError() == false && caixa.isCashierClosed() == false) ) {
                CaixaBusiness.getInstance().printPosicaoDoCaixa(context, caixa);
            } else {
                String errorMsg = "Operação falhou.";
                if (caixa != null) {
                    if ( caixa.hasError() ) {
                        errorMsg += "\n" + caixa.getErrorMessage();
                    }
                    // A closed cashier also clears the stored cashier session status before the
                    // warning is shown.
                    if ( caixa.isCashierClosed() ) {
                        ConfiguracoesUtils.removeCaixaSessionStatus(context);
                    }
                }
                SSAlertDialog.showAtencao(context, "Atenção", errorMsg);
            }
        } finally {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
