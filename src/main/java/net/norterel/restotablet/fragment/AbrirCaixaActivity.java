/*
 * Opens a cashier session. The base class builds a Caixa from both pages and passes it to
 * executeCashierAction, which runs OpenCashierTask off the main thread. The task calls the API
 * and, on failure, records the exception instead of throwing it. Back on the main thread it does
 * one of two things. On success it stores the returned status in settings, prints the opening and
 * finishes with that status as the result; otherwise it shows an alert. The progress dialog opened
 * in onPreExecute is closed in every outcome.
 */
package net.norterel.restotablet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;

import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;

public class AbrirCaixaActivity extends BaseCaixaActivity {

    /**
     * Hands the new status back under the CAIXA_STATUS key with RESULT_OK, then closes with the
     * transition.
     */
    private void finishWithStatus( CaixaStatus caixaStatus) {
        Intent intent = new Intent();
        intent.putExtra(BundleKey.CAIXA_STATUS.name(), caixaStatus);

        setResult(Activity.RESULT_OK, intent);
        supportFinishAfterTransition();
    }

    @Override
    protected void executeCashierAction( Caixa cashier) {
        new OpenCashierTask().execute(cashier);
    }

    private class OpenCashierTask extends AsyncTask<Caixa, Void, Caixa> {
        private ProgressDialog progressDialog;
        /**
         * Written on the background thread and read in onPostExecute, where a non-null value wins
         * over any result.
         */
        private Exception exception;

        @Override
        protected Caixa doInBackground( Caixa... params) {
            try {
                Caixa cashier = params[0];

                return apiClient.openCashier(cashier);
            } catch (Exception e) {
                Log.e("SSResto", "Error while open cashier using API.", e);

                exception = e;
            }

            // A null return paired with a recorded exception leads to the generic failure dialog.
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(AbrirCaixaActivity.this, null, "Aguarde, abrindo o caixa...", true, false);
        }

        @Override
        protected void onPostExecute( Caixa result) {
            try {
                if ( exception == null ) {
                    if ( result != null && !result.hasError() ) {
                        SSToast.toastAtencao("Operação realizada com sucesso.", 2, AbrirCaixaActivity.this);
                        final CaixaStatus status = result.toStatus();
                        apiClient.printCashierOpening(AbrirCaixaActivity.this, result);
                        // The status is saved to settings before finishing, after printing has
                        // been requested.
                        AppSettings.setCashier(AbrirCaixaActivity.this, status);

                        finishWithStatus(status);
                    } else {
                        // A null result with no exception gets the bare message; only an
                        // error-flagged result has the server's message appended.
                        String errorMessage =
                                result != null && result.hasError() ? "Operação falhou(API).\n" + result.getErrorMessage() : "Operação falhou(API).";

                        SSAlertDialog.showAtencao(AbrirCaixaActivity.this, "Atenção", errorMessage);
                    }
                } else {
                    SSAlertDialog.showErro(AbrirCaixaActivity.this, "Falha", "Falhou ao abrir caixa.");
                }
            } finally {
                // This is in finally, so the dialog closes even if printing, saving or the alert
                // throws.
                progressDialog.dismiss();
                progressDialog =  null;
            }
        }
    }
}
