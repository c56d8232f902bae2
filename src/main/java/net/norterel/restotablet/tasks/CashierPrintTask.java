/*
 * Fetches the cashier's opening or closing report from RestaurantApi on a worker thread, then
 * prints it on the UI thread. A non-cancellable progress dialog is shown during the fetch. The
 * Type given to the constructor picks both the fetch call and the print call. Any exception from
 * the fetch is kept and reported in place of printing.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.norterel.restotablet.parent.SSAlertDialog;

import net.norterel.restotablet.mvc.model.Caixa;

import app.api.RestaurantApi;

import app.support.AppSettings;

/**
 * Imprimir os dados de abertura ou fechamento do caixa.
 */
public class CashierPrintTask extends AsyncTask<Void, Void, Caixa> {

    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask runs the two in that
     * order.
     */
    private Exception error;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Tipo de impressão.
     */
    public enum Type {
        ABERTURA, FECHAMENTO;
    }

    private Type operationType;

    public CashierPrintTask(Context context, Type operationType) {
        this.context = context;
        this.operationType = operationType;
    }

    @Override
    protected Caixa doInBackground(Void... params) {
        RestaurantApi caixaApi = RestaurantApi.getInstance();
        Caixa responseData = null;
        try {
            if (Type.ABERTURA.equals(operationType)) {
                responseData = caixaApi.getOpeningReport();
            } else {
                responseData = caixaApi.getClosingReport();
            }
        } catch (Exception e) {
            Log.e("SSResto", "Erro ao buscar dados da impressão.", e);
            error = e;
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(Caixa caixa) {
        try {
            if (error != null) {
                SSAlertDialog.showErro(context, "Falha", "Falhou ao imprimir.");
            } else if (Type.ABERTURA.equals(operationType) && caixa != null && caixa.isCashierClosed()) {
                AppSettings.clearCashier(context);
            } else if (caixa == null || caixa.hasError()) {
                String message = "Operação falhou.";
                if (caixa != null && caixa.hasError()) {
                    message += "\n" + caixa.getErrorMessage();
                }
                SSAlertDialog.showAtencao(context, "Atenção", message);
            } else {
                RestaurantApi caixaApi = RestaurantApi.getInstance();
                if (Type.ABERTURA.equals(operationType)) {
                    caixaApi.printCashierOpening(context, caixa);
                } else {
                    caixaApi.printCashierSummary(context, caixa);
                }
            }
        } finally {
            // Runs even if printing throws, so the dialog is always dismissed.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cannot be cancelled, so it stays up until onPostExecute
        // dismisses it.
        progressDialog = ProgressDialog.show(context, null, "Buscando dados para impressão...", true, false);
    }
}
