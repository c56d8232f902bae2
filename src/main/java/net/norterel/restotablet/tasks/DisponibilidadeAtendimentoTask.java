/*
 * Second step of the atendimento check. It fetches from the server whether the atendimento already
 * has entries while a progress dialog is shown, then checks the local AtendimentoTable on the UI
 * thread. Without a pending local record, the user is told that another waiter holds it and
 * nothing is saved. Otherwise the atendimento and location become current in AppSettings, and
 * either the customer search or, after an empty Cliente is saved, the order screen is opened. The
 * host activity is closed afterwards only when the consulta's finish flag is true.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import app.database.AtendimentoTable;

import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;
import app.support.ServerRequests;

import app.server.ServerHttpClient;

import net.norterel.restotablet.mvc.model.Cliente;

class DisponibilidadeAtendimentoTask extends AsyncTask<Void, Void, String> {

    /**
     * Supplies the activity, atendimento, localizacao and finish flag; this task keeps no copies
     * of its own.
     */
    final ConsultaAtendimentoTask consulta;

    private ProgressDialog progress;


    DisponibilidadeAtendimentoTask(final ConsultaAtendimentoTask consulta) {
        this.consulta = consulta;
    }

    @Override
    protected String doInBackground(Void... params) {
        final String atendUrl = ServerRequests.buildAtendOpenUrl(Integer.valueOf(consulta.atendimento), consulta.activity);
        return ServerHttpClient.fetchObject(atendUrl, String.class);
    }

    @Override
    protected void onPreExecute() {
        this.progress = ProgressDialog.show(consulta.activity, null, "Verificando disponibilidade...", true, false);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Only this local check decides whether to continue. The server reply adds at most a
            // warning.
            if (!AtendimentoTable.hasPendingAtendimento(Integer.valueOf(consulta.atendimento)))
                SSToast.toastAtencao("Este atendimento é exclusivo de outro garçom.", 2, consulta.activity);
            else {
                // The match is case-insensitive after trimming, so " 1\n" triggers the warning,
                // while null or any other value skips it. The flow continues in both cases.
                if ((result != null) && (result.trim().equalsIgnoreCase("1")))
                    SSToast.toastAtencao("O atendimento já tem lançamento(s).", 2, consulta.activity);
                AppSettings.setAtendimentoAtual(consulta.activity, Integer.valueOf(consulta.atendimento));
                // A blank location is stored as 0 and any other value is parsed, so "12" becomes
                // 12. From CheckAtendimentoActivity the hidden-field case arrives as "0".
                if (consulta.localizacao.trim().length() > 0)
                    AppSettings.setLocalizacaoAtual(consulta.activity, Integer.valueOf(consulta.localizacao));
                else
                    AppSettings.setLocalizacaoAtual(consulta.activity, 0);
                Intent intent;
                if (AppSettings.isPesquisarCliente(consulta.activity)) {
                    intent = new Intent(consulta.activity, ClienteBuscarActivity.class);
                    consulta.activity.startActivity(intent);
                } else {
                    // A fresh Cliente replaces any customer stored earlier when customer search is
                    // turned off.
                    final Cliente c = new Cliente();
                    AppSettings.saveCliente(consulta.activity, c);
                    intent = new Intent(consulta.activity, NovosPedidos2Activity.class);
                    consulta.activity.startActivity(intent);
                }
                // Closes the screen that started the check once the next screen has been launched;
                // with false the user can come back to it.
                if (consulta.finish)
                    consulta.activity.finish();
            }
        } finally {
            // In the finally block, so the dialog closes whichever branch ran, or if one of them
            // throws.
            this.progress.dismiss();
            this.progress = null;
        }

    }

}
