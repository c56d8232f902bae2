/*
 * Downloads menu, staff and service data from the server and writes it into local database tables
 * while showing progress. onCreate checks connectivity, clears the saved load-complete state,
 * stores a freshly fetched license, binds the views and starts CargaTask. The task parses each
 * data set through ApiDataParser, opens and upgrades the stores, checks that the core data arrived
 * and that the required lists are non-empty, then inserts the lists in a fixed order while
 * publishing a running count; a finally block releases every store. The shared cancelled flag, set
 * from the back key or the cancel button, stops the insert loops between items and mutes progress
 * updates.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SSProgressBar;
import android.widget.TextView;

import app.api.ConfigurationRepository;
import app.database.AtendimentoTable;
import app.database.CategoriaTable;
import app.database.CompositionDao;
import app.database.GarconTable;
import app.database.ObservacaoDao;
import app.database.PedidoComposicaoDao;
import app.database.PedidoDao;
import app.database.ProductDao;
import app.database.Releasable;
import app.database.UnitDao;

import app.support.ApiDataParser;
import app.support.AppSettings;
import app.support.DataSyncHelper;
import app.support.DialogHelper;
import app.support.WifiHelper;

import app.server.ServerHttpClient;

import app.ui.TabletApplication;

import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.mvc.model.Categoria;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.Observacao;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoComposicao;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.mvc.model.Unidade;

/**
 * Parsed lists and database stores are kept as activity fields so the background task, its
 * UI-thread callbacks and releaseStore all reach the same objects.
 */
public class CargaDeCardapio extends SSActivity {

	protected CargaTask loadTask;
	protected TextView productLabel;
	protected TextView statusLabel;
	protected Button cancelButton;
	protected SSProgressBar progressBar;
	UnitDao unitStore;
	CategoriaTable categoryStore;
	ProductDao productStore;
	GarconTable garconStore;
	AtendimentoTable atendimentoStore;
	PedidoDao orderStore;
	CompositionDao compositionStore;
	PedidoComposicaoDao menuStore;
	ObservacaoDao observationStore;
	Activity activity;
	Activity rootActivity;
	ArrayList<Unidade> unidades = null;
	ArrayList<Categoria> categories = null;
	ArrayList<Produto> products = null;
	ArrayList<Garcon> garcons = null;
	ArrayList<Atendimento> atendimentos = null;
	ArrayList<Pedido> pedidos = null;
	ArrayList<ProdutoComposicao> productCompositions = null;
	ArrayList<PedidoComposicao> pedidoCompositions = null;
    ArrayList<Observacao> observacoes = null;
	/**
	 * Written on the UI thread by cancelLoad and read by the worker thread inside the insert
	 * loops; volatile makes the write visible to the worker before its next item.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Set only by the validation failure branch of doInBackground; onPostExecute reads it to
	 * choose the error dialog over the info dialog.
	 */
	boolean loadFailed = false;
	String errorMessage = "";

	protected class CargaTask extends AsyncTask<Context, Integer, String> {

		private ProgressDialog progressDialog;
		private String itemLabel;
		private String stageLabel;
		/**
		 * Sum of the sizes of every list to be written, used as the denominator of the percentage;
		 * it is computed only after validation has passed.
		 */
		private int totalCount = 0;

		@Override
		protected void onPreExecute() {
			// Indeterminate, cancelable dialog shown while configuration and data are fetched; the
			// -1 progress signal dismisses it once the stores are open.
			this.progressDialog = ProgressDialog.show(CargaDeCardapio.this, null,
					getString(R.string.waiting_load_data), true, true);
		}

		@Override
		protected String doInBackground(Context... params) {
			try {

				// Obtém as configurações do servidor.

				if (ConfigurationRepository.getInstance().refreshConfiguration() == null) {
					Log.w("SSResto", "Could not retrieve configuration from server.");
					this.publishProgress(-2);
				}

				// Carrega os dados da API.

                unidades = ApiDataParser.parseUnidades(null);
				categories = ApiDataParser.parseCategorias(null);
				products = ApiDataParser.parseProdutos(null);
				garcons = ApiDataParser.parseGarcons(null);
				atendimentos = ApiDataParser.parseAtendimentos(null);
				observacoes = ApiDataParser.parseObservacoes(null);

				// When composition loading is switched off, both composition flags on
				// ApiDataParser are set as if parsing had happened, and an empty list makes the
				// composition loop insert nothing.
				if (AppSettings.isCargaDeComposicao(CargaDeCardapio.this)) {
					productCompositions = ApiDataParser.parseProdutoComposicoes(null);
				}
				else {
					ApiDataParser.composicoesLoaded = true;
                    ApiDataParser.composicoesLoading = true;
					productCompositions = new ArrayList<>();
				}

				// Verifica se houve erros na rede ou servidor

				String errorMessage = "";

				// Stores are opened before validation, so the finally block also has something to
				// release when validation fails.
				productStore = new ProductDao(CargaDeCardapio.this);
				productStore.upgrade();
				atendimentoStore = new AtendimentoTable(CargaDeCardapio.this);
				atendimentoStore.upgrade();
				garconStore = new GarconTable(CargaDeCardapio.this);
				garconStore.upgrade();
				categoryStore = new CategoriaTable(CargaDeCardapio.this);
				categoryStore.upgrade();
				orderStore = new PedidoDao(CargaDeCardapio.this);
				orderStore.upgrade();
				unitStore = new UnitDao(CargaDeCardapio.this);
				unitStore.upgrade();
				compositionStore = new CompositionDao(CargaDeCardapio.this);
				compositionStore.upgrade();
				menuStore = new PedidoComposicaoDao(CargaDeCardapio.this);
				menuStore.upgrade();
				observationStore = new ObservacaoDao(CargaDeCardapio.this);
				observationStore.upgrade();

				// -1 is a sentinel, not a count; it switches the screen from the waiting dialog to
				// the determinate progress bar.
				this.publishProgress(-1);

				// Three outcomes: nothing arrived (network message), everything arrived but only
				// an empty message when the loading flag is also set (otherwise a format message
				// listing pending names), or some data sets are missing (message listing them).
				if (!ApiDataParser.isAnyCoreDataLoaded()) {
					errorMessage = "Carga Inválida:\nNão foi possível comunicar com o servidor "
					+ AppSettings.getServidor(TabletApplication.getAppContext()) + " na porta 8682.  " +
					"Verifique a rede wireless, roteador, firewall e antivirus.";
				}
				else if (ApiDataParser.isCoreDataLoaded()) {

					if (ApiDataParser.isCoreDataLoading()) {
						errorMessage = "";
					}
					else {
						errorMessage = "Carga Inválida:\nA comunicação com o servidor "
								+ AppSettings.getServidor(TabletApplication.getAppContext())
								+ " na porta 8682 foi estabelecida, as informações foram recebidas, "
								+ "porém existem alguns dados recebidos tem formato diferente do esperado:\n"
								+ ApiDataParser.getPendingLoadingNames();
					}
				}
				else {
					errorMessage = "Carga Inválida:\nA comunicação com o servidor "
							+ AppSettings.getServidor(TabletApplication.getAppContext())
							+ " na porta 8682 foi estabelecida, porém houveram erros pois as seguintes " +
							"informaçõees não foram recebidas: "
							+ ApiDataParser.getPendingLoadNames();
				}

				// These checks run after the block above and overwrite its message, so only one
				// message survives; the order means missing waiters are reported before units,
				// categories, products and service types.
				if (garcons == null || garcons.size() == 0) {
					errorMessage = "Não há garcons habilitados para utilizar o sistema.  Habilite-os no sistema.";
				}

				else if (unidades == null || unidades.size() == 0) {
					errorMessage = "Não há unidades cadastradas.  Cadastre pelo menos uma.";
				}

				else if (categories == null || categories.size() == 0) {
					errorMessage = "Não há categorias cadastradas.  Cadastre pelo menos uma.";
				}

				else if (products == null || products.size() == 0) {
					errorMessage = "Não há produtos cadastrados.  Cadastre pelo menos um.";
				}

				else if (atendimentos == null || atendimentos.size() == 0) {
					errorMessage = "Não há atendimentos cadastrados.  Cadastre pelo menos um.";
				}

				// Se houveram erros, eles são retornados nesse if.

				if (errorMessage.length() > 0) {
					clearLists();
					CargaDeCardapio.this.errorMessage = errorMessage;
					loadFailed = true;
					return errorMessage;
				}

                // Example: 2 units, 5 categories, 40 products, 0 compositions, 3 observations, 1
                // service type and 4 waiters give totalCount 55; validation guarantees at least
                // one waiter, so it is never zero.
                totalCount = 0;
                if (unidades != null) totalCount += unidades.size();
                if (categories != null) totalCount += categories.size();
                if (products != null) totalCount += products.size();
                if (productCompositions != null) totalCount += productCompositions.size();
                if (observacoes != null) totalCount += observacoes.size();
                if (atendimentos != null) totalCount += atendimentos.size();
                if (garcons != null) totalCount += garcons.size();

                // Grava de fato os dados nos bancos de dados.

                stageLabel = "Carregando unidades...";
                // Cumulative across every stage, so the bar rises steadily from 0 to totalCount
                // instead of restarting per table.
                int transactionCount = 0;
                // Publishing the unchanged count before each loop puts the new stage label on
                // screen before the first insert of that stage.
                publishProgress(0);
                for (Unidade unit : unidades) {
                    // Cancellation is checked before each insert; rows already written in this or
                    // earlier stages stay in the database.
                    if(cancelled) return "Carga interrompida.";
                    unitStore.insert(unit);
                    itemLabel = "Id: " + unit.getId();
                    publishProgress(++transactionCount);
                }

                // Each list is emptied right after its stage, once it is no longer needed.
                unidades.clear();

                stageLabel = "Carregando categorias...";
				publishProgress(transactionCount);
				for (Categoria category : categories) {
                    if(cancelled) return "Carga interrompida.";
					categoryStore.insert(category);
					itemLabel = "Id: " + category.getId();
                    publishProgress(++transactionCount);
                }

				categories.clear();

				stageLabel = "Carregando produtos...";
				publishProgress(transactionCount);
				for (Produto product : products) {
                    if(cancelled) return "Carga interrompida.";
					productStore.insert(product);
					// For products the label shows the name rather than the id.
					itemLabel = "Id: " + product.getNome();
					publishProgress(++transactionCount);
				}

				products.clear();

                stageLabel = "Carregando composicões...";
                publishProgress(transactionCount);
                for (ProdutoComposicao productComposition : productCompositions) {
                    if(cancelled) return "Carga interrompida.";
                    compositionStore.insert(productComposition);
                    itemLabel = "Id: " + String.valueOf(productComposition.getProdutoId()) +
                            " / Sub-produto: " + String.valueOf(productComposition.getSubProdutoId());
                    publishProgress(++transactionCount);
                }

                productCompositions.clear();

                stageLabel = "Carregando observações...";
                // Observations are not part of the validation above, so a null result is replaced
                // with an empty list before iterating.
                if (observacoes == null) observacoes = new ArrayList<>();
                publishProgress(transactionCount);
                for (Observacao observacao : observacoes) {
                    if(cancelled) return "Carga interrompida.";
                    observationStore.insert(observacao);
                    itemLabel = "Obs: " + String.valueOf(observacao.getId()) +
                            " " + observacao.getTexto();
                    publishProgress(++transactionCount);
                }

                observacoes.clear();

                stageLabel = "Carregando atendimentos...";
                publishProgress(transactionCount);
				// Service types and waiters go through save instead of insert.
				for (Atendimento atendimento : atendimentos) {
                    if(cancelled) return "Carga interrompida.";
					atendimentoStore.save(atendimento);
					itemLabel = "Atd: " + atendimento.getId();
                    publishProgress(++transactionCount);
                }

                atendimentos.clear();

				stageLabel = "Carregando garçons...";
				publishProgress(transactionCount);
				for (Garcon garcon : garcons) {
                    if(cancelled) return "Carga interrompida.";
					garconStore.save(garcon);
					itemLabel = "Garçom: " + String.valueOf(garcon.getId()
							+ " " + garcon.getNome());
					publishProgress(++transactionCount);
				}

                garcons.clear();

				return "A carga está completa!";
			}
			finally {
				releaseStore(CargaDeCardapio.this.unitStore);
				releaseStore(CargaDeCardapio.this.categoryStore);
				releaseStore(CargaDeCardapio.this.productStore);
				releaseStore(CargaDeCardapio.this.garconStore);
				releaseStore(CargaDeCardapio.this.atendimentoStore);
				releaseStore(CargaDeCardapio.this.orderStore);
				releaseStore(CargaDeCardapio.this.compositionStore);
				releaseStore(CargaDeCardapio.this.menuStore);
				releaseStore(CargaDeCardapio.this.observationStore);
			}
		}

		/**
		 * Null-safe emptying of every parsed list.
		 */
		protected void clearLists(){
			if (garcons != null) garcons.clear();
			if (unidades != null) unidades.clear();
			if (categories != null) categories.clear();
			if (products != null) products.clear();
			if (atendimentos != null) atendimentos.clear();
			if (productCompositions != null) productCompositions.clear();
            if (observacoes != null) observacoes.clear();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Once cancelled, updates are dropped so the views are not touched while the activity
			// is finishing.
			if (cancelled)
				return;

			// Negative values are control signals; real counts are always zero or greater.
			if(values[0] == -1){
				this.progressDialog.dismiss();
				this.progressDialog = null;
				return;
			}

			if(values[0] == -2) {
				SSToast.toastAtencao(getString(R.string.could_not_retrieve_configuration_from_server), 4,
						CargaDeCardapio.this);
				return;
			}

			// values[0] is the count of items written. Example: with totalCount 10 and values[0]
			// of 5, the percentage is (5 * 100) / 10 = 50.
			int percentCompleteInt = (int) ((double) (values[0] * 100) / totalCount);
			statusLabel.setText(stageLabel);
			productLabel.setText(this.itemLabel);
			progressBar.setText(String.valueOf(percentCompleteInt) + "% ("
					+ String.valueOf(values[0]) + " de " + String.valueOf(totalCount) + ")");
			progressBar.setProgress(percentCompleteInt);
		}

		@Override
		protected void onPostExecute(String message) {
			// Nothing is left to cancel once the task has returned.
			cancelButton.setVisibility(View.INVISIBLE);

			if (loadFailed)
				DialogHelper.showErrorAndFinish(activity, "Carga de Dados", errorMessage);
			else {
				// The timestamp and completion flag are written only for an uncancelled load;
				// onCreate reset them, so an interrupted load leaves them reset.
				if(!cancelled) {
					AppSettings.setDataUltimaCarga(activity);
                    AppSettings.setCargaCompleta(activity, true);
                }
				DialogHelper.showInfoAndFinish(activity, "Carga de Dados", message);
			}
		}
	}

	/**
	 * Calls finalize on the store to release it; null stores are skipped because an early failure
	 * can leave some of them unset.
	 */
	private void releaseStore(Releasable store) {
		if (store != null) {
			store.finalize();
		}
	}


	/**
	 * Cancels the task, allowing interruption, and raises the shared flag that the worker checks
	 * before each insert; the toast is shown even when no task was started.
	 */
	private void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		cancelled = true;

		SSToast.toastAtencao("O processo de carga foi cancelado", 5, activity);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		// Cancellation comes before super so the worker stops while the activity finishes.
		this.cancelLoad();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cargadecardapio);
		this.rootActivity = this;
		this.activity = this;
		this.cancelled = false;


		// The load only starts when Wi-Fi reports online and the server answers; otherwise an
		// error dialog finishes the activity from either button.
		if (WifiHelper.isOnline() && ServerHttpClient.isServerReachable(this)) {

			// The saved completion state is cleared up front, so it remains cleared unless
			// onPostExecute sees an uncancelled, successful load.
			AppSettings.setCargaCompleta(this, false);
			AppSettings.resetDataUltimaCarga(this);
			String license = DataSyncHelper.fetchLicense();
			AppSettings.setLicenca(this.activity, license);

			this.productLabel = (TextView) this.findViewById(R.id.carga_produto);
			this.statusLabel = (TextView) this.findViewById(R.id.carga_status);
			this.cancelButton = (Button) this.findViewById(R.id.carga_btncancel);
			this.progressBar = (SSProgressBar) this.findViewById(R.id.carga_progressbar);

			// cancelListener is a field initialised at construction, so it is already set when
			// onCreate runs.
			this.cancelButton.setOnClickListener(cancelListener);

			loadTask = new CargaTask();
			loadTask.execute(this);
		}
		else {
			// Both buttons finish the activity.
			new SSAlertDialog(this, "Erro de Conexão", "Não foi possível conectar ao servidor '" + ServerHttpClient.getServerAddress() + "'.", R.drawable.error, false) {

				@Override
				public boolean onOkClicked() {
					CargaDeCardapio.this.rootActivity.finish();
					return false;
				}

				@Override
				public boolean onCancelClicked() {
					CargaDeCardapio.this.rootActivity.finish();
					return false;
				}

			}.show();
		}
	}

	/**
	 * Stops the load first and then closes the screen.
	 */
	private final View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			cancelLoad();
			finish();
		}
	};
}
