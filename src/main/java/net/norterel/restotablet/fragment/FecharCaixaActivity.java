/*
 * Closes the current cashier session. The base class builds the Caixa, and this activity sends it
 * to the API in a background task. Back on the main thread, the response decides what happens. If
 * the server says the cashier was already closed, or the close succeeds, the stored cashier is
 * cleared and the activity finishes with RESULT_OK. An error flag shows the server's message. An
 * exception or a null result shows a generic failure.
 */
package net.norterel.restotablet.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;

import net.norterel.restotablet.mvc.model.Caixa;

public class FecharCaixaActivity extends BaseCaixaActivity {

    @Override
    protected void executeCashierAction( Caixa cashier) {
        new CloseCashierTask().execute(cashier);
    }

    private class CloseCashierTask extends AsyncTask<Caixa, Void, Caixa> {
        private ProgressDialog progressDialog;
        /**
         * Set on failure; either this or a null result leads to the generic failure dialog.
         */
        private Exception exception;

        @Override
        protected Caixa doInBackground( Caixa... params) {
            try {
                Caixa cashier = params[0];

                return apiClient.closeCashier(cashier);
            } catch (Exception e) {
                Log.e("SSResto", "Error while close cashier using API.", e);

                exception = e;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(FecharCaixaActivity.this, null, "Aguarde, fechando o caixa...", true, false);
        }

        @Override
        protected void onPostExecute( Caixa result) {
            try {
                if ( exception == null && result != null ) {
                    // The already-closed check comes before hasError, so a response flagged both
                    // ways is treated as closed.
                    if ( result.isCashierClosed() ) {
                        Toast.makeText(getApplicationContext(), "O servidor informou, que o caixa já havia sido fechado.", Toast.LENGTH_LONG).show();
                        AppSettings.clearCashier(FecharCaixaActivity.this);
                        setResult(RESULT_OK);
                        supportFinishAfterTransition();
                    } else if ( result.hasError() ) {
                        String errorMessage = "Operação falhou(API).\n" + result.getErrorMessage();
                        SSAlertDialog.showAtencao(FecharCaixaActivity.this, "Atenção", errorMessage);
                    } else {
                        SSToast.toastAtencao("Operação realizada com sucesso.", 2, FecharCaixaActivity.this);
                        AppSettings.clearCashier(FecharCaixaActivity.this);
                        // Printing happens after the stored cashier is cleared; unlike opening,
                        // the result intent carries no status.
                        apiClient.printCashierClosing(FecharCaixaActivity.this, result);
                        setResult(RESULT_OK);
                        supportFinishAfterTransition();
                    }
                } else {
                    SSAlertDialog.showErro(FecharCaixaActivity.this, "Falha", "Falhou ao fechar caixa.");
                }
            } finally {
                // In finally, so the dialog closes on every branch, even if printing throws.
                progressDialog.dismiss();
                progressDialog =  null;
            }
        }
    }
}
