/*
 * Loads the list of atendimentos from the server into the local database, showing a progress bar
 * and a cancel button. onCreate checks the network and server, reads the list and recreates the
 * DAO on the UI thread, then starts InitTask. InitTask validates the load and inserts each item
 * through the shared atendimentoDAO, reporting progress back to the layout views. The outcome is
 * shown in a dialog that ends the activity, and the activity also finishes after a cancellation or
 * a connection failure.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SSProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.control.AtendimentoDAO;
import net.norterel.restotablet.mvc.control.InterfaceDAO;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.JSONUtils;
import net.norterel.restotablet.utils.NetworkChecker;
import net.norterel.restotablet.webservices.HttpUtils;

import app.support.DialogHelper;
import app.ui.TabletApplication;

public class CargaInicial extends SSActivity {
	protected SSProgressBar _progressbar;
	protected Button _cancelButton;
	protected TextView _cargaStatus;
	protected TextView _produtoField;
	protected TextView _cargaTitulo;
	protected InitTask _initTask;
	AtendimentoDAO atendimentoDAO;
	Activity thisAct;
	/**
	 * Filled in onCreate and drained by InitTask, which clears it on both the error and the
	 * success path.
	 */
	ArrayList<Atendimento> atendimentos = null;
    /**
     * Set by doInBackground on failure; onPostExecute reads this flag, not the returned string, to
     * pick the error or info dialog.
     */
    boolean errosHouveram = false;
    String errosMensagens = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cargadecardapio);
        this.thisAct = this;

        // Only when both checks pass are the DAO, views and task created; otherwise those fields
        // stay null and the dialog below ends the activity.
        if ( NetworkChecker.connected() && HttpUtils.serverActive(this) ) {
            // The list is read here, before the task starts, and the task inserts from this
            // in-memory copy.
            this.atendimentos = JSONUtils.readAtendimentos(null);
            this.atendimentoDAO = new AtendimentoDAO(this);
            this.atendimentoDAO.recreate();
            this._produtoField = (TextView) findViewById(R.id.carga_produto);
            this._cargaTitulo = (TextView) findViewById(R.id.carga_titulo);
            this._cargaStatus = (TextView) findViewById(R.id.carga_status);
            this._cancelButton = (Button) findViewById(R.id.carga_btncancel);
            this._progressbar = (SSProgressBar)this.findViewById(R.id.carga_progressbar);
            this._cancelButton.setOnClickListener(new CancelButtonListener());
            this._cargaTitulo.setText("INICIALIZAÇÃO DO APLICATIVO");
            this._initTask = new InitTask();
            this._initTask.execute(CargaInicial.this);
        } else {
            // Both the OK and the cancel handlers finish the activity, so the user cannot stay on
            // this screen without a connection.
            SSAlertDialog dialog = new SSAlertDialog(CargaInicial.this, "Erro de Conexão", "Não foi possível conectar ao servidor '" + HttpUtils.urlGetServidorNome() + "'.", R.drawable.error, false) {
                @Override
                public boolean onOkClicked() {
                    CargaInicial.this.thisAct.finish();
                    return false;
                }

                @Override
                public boolean onCancelClicked() {
                    CargaInicial.this.thisAct.finish();
                    return false;
                }
            };
            dialog.show();
        }
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Null-safe because atendimentoDAO is never created when onCreate takes the connection-error
	 * branch.
	 */
	protected void finalizarDAO(InterfaceDAO dao) {
		if (dao != null) {
			dao.finalize();
		}
	}

    @Override
    protected void onDestroy() {
        // Cancelling lets the insert loop stop at its next isCancelled check; the DAO is then
        // finalized.
        if (this._initTask != null) this._initTask.cancel(true);
        this.finalizarDAO(this.atendimentoDAO);
        super.onDestroy();
    }

	protected class CancelButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
           // _initTask is non-null here because this listener is attached only in the branch that
           // also creates the task.
           CargaInicial.this._initTask.cancel(true);
        }		
	}

	protected class InitTask extends AsyncTask<Context, Integer, String> {
		private String sStatus;
		private String sRotulo;
		/**
		 * Number of items to insert, the denominator for the percentage in onProgressUpdate.
		 */
		private int total = 0;

		protected void clearAllLists() {
			if (CargaInicial.this.atendimentos != null) {
				CargaInicial.this.atendimentos.clear();
			}
		}

		@Override
		protected String doInBackground(Context... context) {
            String mensagem = "";

            // Checks run in order: communication, then communication validity, then
            // deserialization; only the first failing level produces a message.
            if ( JSONUtils.comunicou() ) {
                if ( JSONUtils.comunicacaoValida() ) {
                    if ( !JSONUtils.desserializacaoValida())
                        mensagem = "Carga Inválida:\nA comunicação com o servidor " + ConfiguracoesUtils.getConfig_ServidorGeral(TabletApplication.getAppContext()) + " na porta 8682 foi estabelecida, as informações foram recebidas, porém existem alguns dados recebidos tem formato diferente do esperado:\n" + JSONUtils.desserializacaoHouveFalhasDescricao();
                } else {
                    mensagem = "Carga Inválida:\nA comunicação com o servidor " + ConfiguracoesUtils.getConfig_ServidorGeral(TabletApplication.getAppContext()) + " na porta 8682 foi estabelecida, porém houveram erros pois as seguintes informaçõees não foram recebidas: " + JSONUtils.comunicaoHouveFalhasDescricao();
                }
            } else {
                mensagem = "Carga Inválida:\nNão foi possível comunicar com o servidor " + ConfiguracoesUtils.getConfig_ServidorGeral(TabletApplication.getAppContext()) + " na porta 8682.  Verifique a rede wireless, roteador, firewall e antivirus.";
            }

            // This empty-list check runs last, so it overwrites any earlier message when the list
            // is null or empty.
            if ( CargaInicial.this.atendimentos == null || CargaInicial.this.atendimentos.size() == 0 )
                mensagem = "Não há atendimentos cadastrados.  Cadastre pelo menos um.";

            // A non-empty message means nothing is inserted; the message is stored on the activity
            // for onPostExecute.
            if ( mensagem.length() > 0 ) {
                this.clearAllLists();
                CargaInicial.this.errosMensagens = mensagem;
                CargaInicial.this.errosHouveram = true;
                return mensagem;
            } else {
                // total is at least 1 from here on, because an empty or null list already returned
                // above, so the division in onProgressUpdate is by a positive number.
                this.total = 0;
                if (CargaInicial.this.atendimentos != null) {
                    this.total += CargaInicial.this.atendimentos.size();
                }
                // With a max of 100 the bar's value is the percentage itself rather than the item
                // count.
                CargaInicial.this._progressbar.setMax(100);
                int contador = 0;
                sStatus = "Inicializando o programa";
                CargaInicial.this._progressbar.setProgress(0);

                for (Atendimento atendimento : CargaInicial.this.atendimentos) {
                    // Checked before each insert, so a cancel leaves only the items inserted so
                    // far in the database.
                    if (this.isCancelled()) break;
                    CargaInicial.this.atendimentoDAO.insert(atendimento);
                    contador++;
                    sRotulo = "Aguarde...";
                    this.publishProgress(contador);
                }
                CargaInicial.this.atendimentos.clear();
                return "Inicialização concluída";
            }
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
        }

		@Override
		protected void onProgressUpdate(Integer... totalCadastrado) {
			int current = totalCadastrado[0];
			// Example: total 8 and current 2 give 200 / 8 = 25, shown as "25% (2 de 8)".
			int percent = (int)((double)(current * 100) / (total));
			super.onProgressUpdate(totalCadastrado);
			CargaInicial.this._cargaStatus.setText(sStatus);
			CargaInicial.this._produtoField.setText(sRotulo);
			CargaInicial.this._progressbar.setText(String.valueOf(percent) + "% (" + String.valueOf(current) + " de " + String.valueOf(total) + ")");
			CargaInicial.this._progressbar.setProgress(percent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			SSToast.toastAtencao("O processo de carga foi cancelado", 5, CargaInicial.this.thisAct);
			CargaInicial.this.thisAct.finish();
		}

		@Override
		protected void onPostExecute(String retorno) {
			super.onPostExecute(retorno);
			CargaInicial.this._cancelButton.setVisibility(View.INVISIBLE);
            // On error, retorno and errosMensagens hold the same text.
            if ( !CargaInicial.this.errosHouveram ) {
                DialogHelper.showInfoAndFinish(CargaInicial.this.thisAct, "Inicializacao", retorno);
            } else {
                DialogHelper.showErrorAndFinish(CargaInicial.this.thisAct, "Inicializacao", CargaInicial.this.errosMensagens);
            }
		}
	}

}
