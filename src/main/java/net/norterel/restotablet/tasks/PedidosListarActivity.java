/*
 * Shows the orders saved locally on the tablet and lets the user pick one, edit it, delete it or
 * send the whole set to the server. PedidoDao.findAll feeds a PedidoAdapter, and row clicks store
 * the chosen order in the static currentPedido, which openEditOrder and confirmDeleteOrder then
 * act on. The send menu item checks connectivity and may ask for a waiter login before sendOrders
 * starts a SendOrdersTask. That task submits through OrderApi off the UI thread. On success it
 * wipes the local orders, prints the production documents and closes the screen; on failure it
 * offers to retry with the same list.
 */
package net.norterel.restotablet.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.database.PedidoComposicaoDao;
import app.database.PedidoDao;
import app.database.ProductDao;

import app.api.OrderApi;
import app.support.AppSettings;
import app.support.DialogHelper;
import app.support.WaiterLoginDialog;
import app.support.WifiHelper;

import net.norterel.restotablet.parent.SSListActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.ui.TabletApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.integration.print.ReceiptPrinter;
import net.norterel.restotablet.mvc.model.ImpressaoProducao;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoComposicao;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.Usuario;
import net.norterel.restotablet.mvc.model.response.AtendimentoDTOResponse;

public class PedidosListarActivity extends SSListActivity {
  
	/* Objetos de Listagem/Exibição Utilizados o pelo Java */
	private ListView 			 listView;
	/**
	 * Rebuilt from a fresh findAll in onCreate, after a delete and in onActivityResult, so it
	 * always mirrors the database rather than being edited in place.
	 */
	private PedidoAdapter 		 pedidoAdapter;
	
	/** Persistência de dados local */
	private PedidoDao 	   pedidoRepository;
	/**
	 * Opened in onCreate and released through finalize in onDestroy, like the other two DAOs.
	 */
	private ProductDao 	   atendimentoRepository;
	private PedidoComposicaoDao 	   mesaRepository;
	/**
	 * Only one task is tracked: sendOrders cancels it before replacing it, and a retry from the
	 * error dialog replaces it once the previous run has finished.
	 */
	private SendOrdersTask sendTask;
    
    /**
     * Static, so it is shared by every instance of this activity. It is set to the first order in
     * onCreate, on any row click or long click, and to the first remaining order, or null, after a
     * delete.
     */
    static Pedido currentPedido;
    
    private class PedidoAdapter extends BaseAdapter {        
        private ArrayList<Pedido> pedidos;
        private Context context;
        
        //alternate between 2 colors for list
        private int selectedIndex = -1;
        /**
         * Rows alternate by position parity: position 3 gives 3 % 2 = 1, so the second colour;
         * selectedIndex -1 means no row is highlighted.
         */
        final int rowColors[] = new int[] {0x80B3A582,0x8093B3DF};
        
        /**
         * notifyDataSetChanged forces getView to run again, so the highlight colour moves to the
         * new row.
         */
        public void setSelectedIndex(int index) {
        	selectedIndex = index;
        	notifyDataSetChanged();
        }
        
        public PedidoAdapter(Context ctx, ArrayList<Pedido> pedidos) {
            this.pedidos = pedidos;
            context = ctx;
        }

        @Override
        public int getCount() {
            return pedidos.size();
        }

        @Override
        public Object getItem(int position) {
            return pedidos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every text, colour, tag and listener below is reset on
            // each call; the base colour is set first and then replaced for the selected row.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pedidoslistarlist, null);
            }
            v.setBackgroundColor(rowColors[position%rowColors.length]);
		    if (selectedIndex == position)
		    	v.setBackgroundColor(Color.parseColor("#f3ae1b"));
            Pedido Pedido = pedidos.get(position);
            v.setTag(Pedido);
            
            // Writes the row position into the order's tag so the click listener can recover the
            // index from the view's tag; it has to be rewritten on every bind because positions
            // change when views are reused.
            Pedido.getOrCreateTag(null).setId(position);
            
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single click updates both the shared selection and the highlight.
                    Pedido Pedido = currentPedido = (Pedido) v.getTag();
                    pedidoAdapter.setSelectedIndex(Pedido.getOrCreateTag(null).getId());
                }
                
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					currentPedido = (Pedido)v.getTag();
					openEditOrder();
					
					// Returning false leaves the long press unconsumed.
					return false;
				}
            });
            
            // Default-locale format with exactly two decimals, so a quantity of 1.5 shows as 1.50
            // or 1,50 depending on the locale.
            NumberFormat qtyformat = NumberFormat.getNumberInstance();
            qtyformat.setMinimumFractionDigits(2);
            qtyformat.setMaximumFractionDigits(2);
            java.lang.String strQuantidade = qtyformat.format(Pedido.getQuantidade()).toString();
            // Each of these two variable names matches the other one's view id; the texts below
            // are written to match the ids.
            TextView txtLocalizacao    = (TextView) v.findViewById(R.id.txtPedidosListarAtendimento);
            TextView txtAtendimento    = (TextView) v.findViewById(R.id.txtPedidosListarLocalizacao);
            TextView txtProdutoID   = (TextView) v.findViewById(R.id.txtPedidosListarId);
            TextView txtNome        = (TextView) v.findViewById(R.id.txtPedidosListarNome);
            TextView txtQuantidade  = (TextView) v.findViewById(R.id.txtPedidosListarQuantidade);
            TextView txtObservacoes = (TextView) v.findViewById(R.id.txtPedidosListarObservacoes);
            // With location 12 and attendance 5 the rows read "Cartão 5" and "Local/Mesa 12"; with
            // location 0 the row shows only "Atend 5" and the second field is cleared.
            if (Pedido.getLocalizacao() > 0) {
            	txtLocalizacao.setText("Cartão " + String.valueOf(Pedido.getAtendimento()));
            	txtAtendimento.setText("Local/Mesa " + String.valueOf(Pedido.getLocalizacao()));
            }
            else {
            	txtLocalizacao.setText("Atend " + String.valueOf(Pedido.getAtendimento()));
            	txtAtendimento.setText("");
            }
            txtProdutoID.setText(String.valueOf(Pedido.getProduto().getId()));
            txtNome.setText(Pedido.getProduto().getNome());
            txtQuantidade.setText(strQuantidade);
            
            //Calcula o total
            double vlItem = Pedido.getProduto().getPreco() * Pedido.getQuantidade();
            //Calcula total de adicionais
            double vlAdicionais = 0;
        	// Each addition's price comes from a new Produto filled by setIdAndMaybeSave with the
        	// sub-product id, so every row costs one lookup per addition; the same lookup is
        	// repeated in the listing loops below.
        	if (Pedido.listaAdicional.size() > 0) {
	        	for (PedidoComposicao item : Pedido.listaAdicional) {
	        		Produto prod = new Produto();
	        		prod.setIdAndMaybeSave(item.getSubProdutoID(),true);
	        		vlAdicionais = vlAdicionais + (prod.getPreco() * item.getQuantidade());
	        	}
        	}
    		String descItem = "Item: " + TabletApplication.formatNumber(Pedido.getProduto().getPreco()) + " x " + TabletApplication.formatCurrency(Pedido.getQuantidade()) + " = " + TabletApplication.formatNumber(vlItem);
    		// The additions figure and the grand total appear only when the additions add a
    		// positive amount. For example, 3.0 of additions on a 20.0 item appends the addition
    		// amount and a total of 23.
    		if (vlAdicionais > 0) {
    			descItem = descItem + " + Adicionais: " + TabletApplication.formatNumber(vlAdicionais);
    			descItem = descItem + " Total: " + TabletApplication.formatNumber(vlItem + vlAdicionais);
    		}
            // Because descItem always starts with "Item: ", this string is never empty, so every
            // section below is preceded by a newline and the observations view always ends up
            // visible.
            String strObservacoes = descItem;
            int itemQtd = 0;
            
            if (Pedido.listaOpcional.size() > 0) {
            	if (strObservacoes.length() > 0)
            		strObservacoes = strObservacoes + "\n";
            	strObservacoes = strObservacoes + "OPCIONAIS: ";
            	itemQtd = 0;
	        	// The running counter puts a separator between names but not after the last one,
	        	// so three options give "A, B, C".
	        	for (PedidoComposicao item : Pedido.listaOpcional) {
	        		itemQtd++;
	        		Produto prod = new Produto();
	        		prod.setIdAndMaybeSave(item.getSubProdutoID(),true);
	        			strObservacoes = strObservacoes + prod.getNome();
	        			if (itemQtd < Pedido.listaOpcional.size())
		        		strObservacoes = strObservacoes + ", ";
	        	}
            }
            if (Pedido.listaAdicional.size() > 0) {
            	if (strObservacoes.length() > 0)
            		strObservacoes = strObservacoes + "\n";
            	strObservacoes = strObservacoes + "ADICIONAIS: ";
            	itemQtd = 0;
	        	for (PedidoComposicao item : Pedido.listaAdicional) {
	        		itemQtd++;
	        		Produto prod = new Produto();
	        		prod.setIdAndMaybeSave(item.getSubProdutoID(),true);
	        		double dblVlTotal = prod.getPreco() * item.getQuantidade();
	        		String strVlTotal = TabletApplication.formatNumber(dblVlTotal);
	        		// The text shown is the formatted quantity: dots become commas and ",00" is
	        		// removed, so a value formatted as 2.00 is printed as "2".
	        		strVlTotal = TabletApplication.formatCurrency(item.getQuantidade());
	        		strVlTotal = strVlTotal.replace(".",",");
	        		strVlTotal = strVlTotal.replace(",00","");
	        		strObservacoes = strObservacoes + strVlTotal + " " + prod.getNome();
	        		if (itemQtd < Pedido.listaAdicional.size())
	        			strObservacoes = strObservacoes + " + ";
	        	}
            }
            if (Pedido.listaMontagem.size() > 0) {
            	if (strObservacoes.length() > 0)
            		strObservacoes = strObservacoes + "\n";
            	strObservacoes = strObservacoes + "PARTES: ";
            	int qtdZ = 0;
	        	for (PedidoComposicao item : Pedido.listaMontagem) {
	        		qtdZ++;
	        		Produto prod = new Produto();
	        		prod.setIdAndMaybeSave(item.getSubProdutoID(),true);
	        			// The (int) cast truncates, so a part quantity of 1.5 is listed as 1.
	        			strObservacoes = strObservacoes + (int)item.getQuantidade() + " - " + prod.getNome();
	        			if (qtdZ < Pedido.listaMontagem.size())
		        		strObservacoes = strObservacoes + " + ";
	        	}
            }
            if (Pedido.getObservacoes().toString().length() > 0) {
            	if (strObservacoes.length() > 0)
            		strObservacoes = strObservacoes + "\n";
            	strObservacoes = strObservacoes + "OBS.: " + Pedido.getObservacoes().toString();
            }
            if (strObservacoes.length() > 0) {
                  txtObservacoes.setText(strObservacoes);
            	  txtObservacoes.setVisibility(View.VISIBLE);            	
            }
            else {
                  txtObservacoes.setText("");
            	  txtObservacoes.setVisibility(View.INVISIBLE);
            }
            
            Pedido.hasComposicao();
            return v;
        }
    }
    
    /**
     * Takes the order list as its single parameter and keeps it in pedidos so a retry can resend
     * exactly the same orders.
     */
    private class SendOrdersTask extends AsyncTask<List<Pedido>, Void, AtendimentoDTOResponse> {
    	private ProgressDialog progressDialog;
        private Throwable error;
        private List<Pedido> pedidos;

    	@Override
    	protected AtendimentoDTOResponse doInBackground(List<Pedido>... params) {
    		
    		try {
                pedidos = params[0];
                // The second argument is true whenever printing of production documents is
                // switched off in the settings.
                return OrderApi.getInstance().submitOrders(pedidos, !AppSettings.isPrintProductionDoc(getBaseContext()));
            } catch (Throwable e) {
            	Log.e("SSResto", "Erro ao enviar os pedidos para o servidor.", e);
                error = e;
            }
            
            return null;
    	}

	    @Override
	    protected void onPreExecute() {
	    	// Indeterminate and not cancellable, so the user cannot back out while the request is
	    	// running.
	    	progressDialog = ProgressDialog.show(PedidosListarActivity.this, null, getString(R.string.waiting_send_orders), true, false);
	    }
    	
	    @Override
	    protected void onPostExecute(AtendimentoDTOResponse response) {
	        try {
		    	// Success requires no exception, a non-null response and no error flag. Only then
		    	// are all local orders deleted, the documents printed and the screen closed.
		    	if (error == null && response != null && !response.hasError()) {
		    		pedidoRepository.deleteAll();

		    		Toast.makeText(PedidosListarActivity.this, getString(R.string.success_when_send_all_orders), Toast.LENGTH_LONG).show();
		    		printOrders(response.getImpressoesProducao());
		    		finish();
	        		return;
		    	}
		    	
		    	String strErro = "Os pedidos não puderam ser enviados.\nDeseja tentar novamente ?";
		    	String strTitle = "Envio de Pedidos";
		    	int iconResId = R.drawable.error;
		    	
		    	// The dialog text comes from the exception message if there was one, otherwise
		    	// from the response's error message, or a generic API text when no response came
		    	// back.
		    	if (error != null)
		    		strErro = strErro + "\n" + "\n" + "Erro:" + error.getMessage() + "\nDeseja tentar novamente ?";
		    	else 
		    		strErro = ((response == null) ? "Error ao processar o pedido(API)." : response.getErrorMessage()) + "\nDeseja tentar novamente ?";

		    	SSAlertDialog confirm = new SSAlertDialog(PedidosListarActivity.this, strTitle, strErro, iconResId, true) {
	                @Override
	    			public boolean onOkClicked() {
	                     // The retry resends the list captured by this task, not a fresh read from
	                     // the DAO.
	                     sendTask = new SendOrdersTask();
	                     sendTask.execute(pedidos);
	                     return true;
	    			}
	                @Override
					public boolean onCancelClicked() {
						return true;
					}
	            };
	            confirm.setBtnOkText(getString(R.string.yes));
	            confirm.setBtnCancelText(getString(R.string.no));
	            confirm.setCancelable(false);
	            confirm.show();
	        }
	        finally {
	            // Runs on every path, including the early return after a successful send.
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
	    }
    }

	/**
	 * Expects currentPedido to be set. If no editing screen instance exists, it stores the order's
	 * attendance and location in the settings and starts NovosPedidos2Activity in edit mode.
	 * Otherwise it only returns the order id to the caller, copying the unit, attendance, location
	 * and waiter into NovosPedidos2Activity's static fields and requiring a new check-in when any
	 * of them differs. Either way this screen closes.
	 */
	private void openEditOrder() {
    	if (NovosPedidos2Activity.instance == null) {
    		AppSettings.setAtendimentoAtual(this, currentPedido.getAtendimento());
    		AppSettings.setLocalizacaoAtual(this, currentPedido.getLocalizacao());
    		NovosPedidos2Activity.editingOrder   = true;
    		NovosPedidos2Activity.checkInRequired = true;
    		final Intent intent = new Intent(PedidosListarActivity.this, NovosPedidos2Activity.class);
    		intent.putExtra("uniqueID", currentPedido.getUniqueID());
            intent.putExtra("acao", "editar");
            setResult(RESULT_OK, intent);
            startActivity(intent);
    	}
    	else { 
			final Intent intent = new Intent();
			if (NovosPedidos2Activity.terminalId != currentPedido.getUnidade() ||
				NovosPedidos2Activity.attendanceId != currentPedido.getAtendimento() ||
				NovosPedidos2Activity.localId != currentPedido.getLocalizacao() ||
				NovosPedidos2Activity.userId != currentPedido.getGarcon()
				) {
				NovosPedidos2Activity.terminalId = currentPedido.getUnidade();
				NovosPedidos2Activity.attendanceId = currentPedido.getAtendimento();
				NovosPedidos2Activity.localId = currentPedido.getLocalizacao();
				NovosPedidos2Activity.userId = currentPedido.getGarcon();
				NovosPedidos2Activity.checkInRequired = true;
			}
            intent.putExtra("uniqueID", currentPedido.getUniqueID());
            intent.putExtra("acao", "editar");
			setResult(RESULT_OK, intent);
    	}
 
		finish();
	}
    
	/**
	 * A cancelled AsyncTask never reaches onPostExecute, so its progress dialog has to be
	 * dismissed here.
	 */
	private void cancelSendTask() {
		if (sendTask != null) 
        {
			sendTask.cancel(true);
			if (sendTask.progressDialog != null) {
				sendTask.progressDialog.dismiss();
				sendTask.progressDialog = null;
			}
			sendTask = null;
        }
	}
	
	/**
	 * Cancels any task still running, then sends everything currently stored.
	 */
	private void sendOrders() {
		cancelSendTask();
		
		sendTask = new SendOrdersTask();
		sendTask.execute(pedidoRepository.findAll());
	}
	
	private void printOrders(List<ImpressaoProducao> docs) {
		// An empty document list always triggers the toast, even when printing is disabled.
		if (docs == null || docs.isEmpty())
		{
			Toast.makeText(PedidosListarActivity.this, "API não retornou dados para impressão", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Printing happens only when production printing is enabled and the profile reports an
		// embedded printer.
		if (!AppSettings.isPrintProductionDoc(this) || !AppSettings.getPerfil(this).isImpressoraEmbarcada()) {
			return;
		} 
		
		final ImpressaoProducao[] prodDocs = docs.toArray(new ImpressaoProducao[docs.size()]);
		ReceiptPrinter.getInstance().printProductionDocuments(getBaseContext(), prodDocs);
	}
	
    /**
     * The dialog's positive button is labelled "Não" and the negative one "Sim", so
     * BUTTON_NEGATIVE is the confirmed delete.
     */
    private void confirmDeleteOrder() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_NEGATIVE:
                	if (currentPedido != null)
                	{
                		pedidoRepository.deleteByUniqueId(currentPedido.getUniqueID());
        		        pedidoAdapter = new PedidoAdapter(PedidosListarActivity.this, pedidoRepository.findAll());
        		        setListAdapter(pedidoAdapter);
        		        // After a delete the selection falls back to the first remaining order, or
        		        // to null when the list is empty; the screen then closes if nothing is
        		        // left.
        		        currentPedido = (pedidoAdapter.getCount() > 0) ? (Pedido) pedidoAdapter.getItem(0) : null;
        		        if (pedidoRepository.findAll().size() <= 0)
        		        	finish();
                	}
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    //No button clicked
                    break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.delete2);
        builder.setTitle("Pedidos");
        builder.setMessage("Confirma exclusão de item?").setPositiveButton("Não", dialogClickListener)
            .setNegativeButton("Sim", dialogClickListener).show();
    }
    
    private void goBack() {
        finish();
    }
    
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the list only for request code 0 with an OK result.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setListAdapter(pedidoAdapter = new PedidoAdapter(PedidosListarActivity.this, pedidoRepository.findAll()));
		}
	}
 
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.pedidoslistaractivity);
		
		pedidoRepository		 = new PedidoDao(getApplicationContext());
        atendimentoRepository 	 = new ProductDao(getApplicationContext());
        mesaRepository 			 = new PedidoComposicaoDao(getApplicationContext());
        
        // finish() does not stop onCreate, so the code below still runs with an empty list and
        // leaves currentPedido null.
        if (pedidoRepository.findAll().size() <= 0) {
				SSToast.toastAtencao("Não existem pedidos pendentes de envio.", 3, this);
				finish();
        }

		setListAdapter(pedidoAdapter = new PedidoAdapter(this, pedidoRepository.findAll()));

		currentPedido = (pedidoRepository.findAll().size() > 0) ? pedidoRepository.findAll().get(0) : null;
		
		listView = getListView();
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentPedido = (Pedido) parent.getItemAtPosition(position);
			}
		});
 		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pedidoslistarmenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Each DAO is finalized and then set to null, and any running send is cancelled, so its
		// onPostExecute cannot delete orders or call finish after the activity is destroyed.
		if (atendimentoRepository != null)
		{
			atendimentoRepository.finalize();
			atendimentoRepository = null;
		}
		if (pedidoRepository != null)
		{
			pedidoRepository.finalize();
			pedidoRepository = null;
		}
		if (mesaRepository != null)
		{
			mesaRepository.finalize();
			mesaRepository = null;
		}
		cancelSendTask();
		super.onDestroy();
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled, whether or not it matched a case.
		switch (item.getItemId()){
			case R.id.pedidosListarAlterar:
				openEditOrder();
				break;
			case R.id.pedidosListarRemover:
				confirmDeleteOrder();
				break;
			case R.id.pedidosListarEnviar:
				// Checa a conectividade
				if(!WifiHelper.isOnline()) {
					DialogHelper.showError(this, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
					break;
				}

				// When the settings demand it, the sender must authenticate first, and their user
				// id is written through updateGarcon before sendOrders runs; a failed login shows
				// a notice and nothing is sent.
				if (AppSettings.isSolicitaUsuarioNoEnvio(this)) {
					final WaiterLoginDialog loginDialog = new WaiterLoginDialog(this){
						@Override
						public boolean onCancelled() {
							return false;
						}

						@Override
						public boolean onLogin(Usuario usuario, boolean authenticated) {
							if (authenticated) {
								pedidoRepository.updateGarcon(usuario.getId());
								sendOrders();
							}
							else
								SSAlertDialog.showInfo(PedidosListarActivity.this, "Autenticação", "O garçom precisa autenticar para enviar os pedidos.");
							
							return authenticated;
						}};

					loginDialog.show();
				} 
				else 
					sendOrders();
				
				break;
			case R.id.pedidosListarVoltar:
				goBack();
				break;
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The back item is renamed "Voltar" with its icon only when the screen was opened with the
		// "frommenu" extra.
		final MenuItem item = menu.findItem(R.id.pedidosListarVoltar);
		if (item != null) {
			if (getIntent().hasExtra("frommenu")) {
				item.setTitle("Voltar");
				item.setIcon(R.drawable.voltar24);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
