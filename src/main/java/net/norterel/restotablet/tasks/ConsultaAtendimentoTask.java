/*
 * First of two chained background tasks started by consultarAtendimento. It fetches the
 * atendimento's status from the server while a non-cancelable progress dialog is shown. A "0"
 * status starts DisponibilidadeAtendimentoTask, which receives this task and reads its activity,
 * numbers and finish flag. Any other status shows the server's Mensagem as a toast, and a null or
 * empty reply shows an error dialog.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.ServerRequests;

import java.util.HashMap;

import app.server.ServerHttpClient;

import net.norterel.restotablet.R;

class ConsultaAtendimentoTask extends AsyncTask<Void, Void, HashMap> {

    /**
     * These package-private final fields are read directly by DisponibilidadeAtendimentoTask.
     */
    final Activity activity;
    final Boolean finish;
    final String atendimento;
    final String localizacao;
    private ProgressDialog progress;


    ConsultaAtendimentoTask(final Activity activity, final String atendimento, final String localizacao, final Boolean finish) {
        this.activity = activity;
        this.atendimento = atendimento;
        this.localizacao = localizacao;
        this.finish = finish;
    }

    @Override
    protected HashMap doInBackground(Void... params) {
        // The caller checks NumberUtils.isInteger before starting the task, so the parse here gets
        // an integer string.
        final String atendUrl = ServerRequests.buildAtendStatusUrl(Integer.valueOf(atendimento), activity);
        return ServerHttpClient.fetchObject(atendUrl, HashMap.class);
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
        this.progress = ProgressDialog.show(activity, null, "Consultando atendimento...", true, false);
    }

    @Override
    protected void onPostExecute(HashMap map) {
        try {
            // No map (the client answers null when the server cannot be reached) or an empty one
            // means the server could not be queried. Any status other than "0"
            // (case-insensitive) shows the server's Mensagem and stops.
            if (map != null && !map.isEmpty()) {
                String status = (String) map.get("Status");
                String mensagem = (String) map.get("Mensagem");
                if (!status.equalsIgnoreCase("0"))
                    SSToast.toastAtencao(mensagem, 2, activity);
                else {
                    (new DisponibilidadeAtendimentoTask(this)).execute();
                }
            } else {
                new SSAlertDialog(activity, "Consulta de Atendimento", "Não foi possível consultar o servidor.",
                        R.drawable.error, false) {
                    @Override
                    public boolean onOkClicked() {
                        return true;
                    }

                    // Both handlers return true and do nothing else.
                    @Override
                    public boolean onCancelClicked() {
                        return true;
                    }
                }.show();
            }
        } finally {
            // In the finally block, so the dialog closes even when handling the reply throws. In
            // the "0" case it closes after the next task has started and shown its own dialog.
            this.progress.dismiss();
            this.progress = null;
        }

    }

}
