/*
 * Runs an order-entry screen: a product code typed on an on-screen keypad is looked up through
 * ProdutoDAO and held in a Pedido until PedidoDAO stores it. The text watcher on the code field
 * drives the lookup. Every change to that field either calls buscarProduto, which replaces the
 * shared pedido field, or resets it to null, and checkDetalhes then updates the comma key and the
 * detail buttons. incluir reads the quantity and stores the item through inserirPedido. Products
 * with assembly or optional lists first go to a composition screen, and the item is stored only
 * when that screen returns RESULT_OK. The options menu also searches by list or voice, cancels all
 * stored orders, and sends them through EnvioUtils after a confirmation dialog.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.control.PedidoDAO;
import net.norterel.restotablet.mvc.control.ProdutoDAO;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.Produto;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;
import net.norterel.restotablet.mvc.view.Produto_ListView;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.EnvioUtils;
import net.norterel.restotablet.utils.MediaPlayerUtils;
import net.norterel.restotablet.utils.NetworkChecker;

import app.support.DialogHelper;

/**
 * Registers itself as both click and touch listener on its keys. Clicks edit the focused field,
 * and touches only stop the voice prompt.
 */
public class NovosPedidosActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Request codes for startActivityForResult. onActivityResult acts only on BUSCAR_PRODUTO,
	 * BUSCAR_POR_VOZ and AC_INSERIR.
	 */
	private final static int DETALHES_IMAGEM = 1;
	private final static int DETALHES_VIDEO = 2;
	private final static int DETALHES_TEXTO = 3;
	private final static int BUSCAR_PRODUTO = 4;
	private final static int BUSCAR_POR_VOZ = 5;
	private final static int AC_INSERIR = 6;
	
	TextView txtNovosPedidos5NomeDoProduto, txtNovosPedidos5Atd;
	EditText editNovosPedidos5Produto, editNovosPedidos5Qtd, editNovosPedidos5Obs;
	Button btnNovosPedidos5_0, btnNovosPedidos5_1, btnNovosPedidos5_2, btnNovosPedidos5_3, btnNovosPedidos5_4;
	Button btnNovosPedidos5_5, btnNovosPedidos5_6, btnNovosPedidos5_7, btnNovosPedidos5_8, btnNovosPedidos5_9;
	Button btnNovosPedidos5_Ast, btnNovosPedidos5_Vir;
	Button btnNovosPedidos5DetalhesImagem, btnNovosPedidos5DetalhesVideo;
	Button btnNovosPedidos5DetalhesTexto, btnNovosPedidos5AtualizarProduto;
	
	/**
	 * pesquisaPorVozHabilitada is reloaded from configuration each time the options menu is built,
	 * and it controls whether the voice search item is visible.
	 */
	boolean pesquisaPorVozHabilitada = false, informarAmbiente;
	
	Spinner spinNovosPedidos5Produtos;
	
	ProdutoDAO produtoDAO;
	PedidoDAO pedidoDAO;
	
	/**
	 * Reference to the activity for use inside the anonymous dialog listeners, where this would
	 * mean the listener.
	 */
	NovosPedidosActivity novosPedidosActivity;
	
	int unidadeGeral;
	
	/**
	 * The item being staged. Null means no valid product is selected, and incluir, checkDetalhes
	 * and the detail screens then do nothing for it.
	 */
	Pedido pedido = null;
	Produto produto = null;
	
	SlidingDrawer drawerNovosPedidos5Lateral;
	Button btnNovosPedidosObservacoesSalvar;
	
	/**
	 * Shared between envioShowSucesso/envioShowErro and their OK listeners. It is set just before
	 * each dialog is shown and read only when OK is pressed, so the most recent dialog's setting
	 * decides whether the screen closes.
	 */
	boolean fechar;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novospedidosactivity);
        novosPedidosActivity = this;
        // The prompt keeps playing until any touch reaches onTouch or the activity is destroyed.
        MediaPlayerUtils.ExecutarMP3(this, R.raw.voz22);
        unidadeGeral = ConfiguracoesUtils.getConfig_Unidade(this);
        informarAmbiente = ConfiguracoesUtils.getConfig_InformarAmbienteNoPedido(this);
        txtNovosPedidos5NomeDoProduto = (TextView) findViewById(R.id.txtNovosPedidos5NomeDoProduto);
        txtNovosPedidos5NomeDoProduto.setText("");
		txtNovosPedidos5NomeDoProduto.setOnTouchListener(this);
        txtNovosPedidos5Atd = (TextView) findViewById(R.id.txtNovosPedidos5Atd);
        txtNovosPedidos5Atd.setText("Atd.: " + ConfiguracoesUtils.getConfig_AtendimentoAtual(this) + " / Local: " + ConfiguracoesUtils.getConfig_LocalizacaoAtual(this));
        // The client id is appended only when it is greater than zero, giving for example "Atd.:
        // 12 / Local: 3 / Cliente: 45".
        if(ConfiguracoesUtils.getConfig_ClienteAtual(this).getId() > 0) txtNovosPedidos5Atd.setText(txtNovosPedidos5Atd.getText().toString() + " / Cliente: " + Integer.toString(ConfiguracoesUtils.getConfig_ClienteAtual(this).getId()));
        // Every key gets both listeners: the click does the input and the touch silences the audio
        // prompt.
        btnNovosPedidos5_0 = (Button) findViewById(R.id.btnNovosPedidos_0);btnNovosPedidos5_0.setOnClickListener(this);btnNovosPedidos5_0.setOnTouchListener(this);
        btnNovosPedidos5_1 = (Button) findViewById(R.id.btnNovosPedidos_1);btnNovosPedidos5_1.setOnClickListener(this);btnNovosPedidos5_1.setOnTouchListener(this);
        btnNovosPedidos5_2 = (Button) findViewById(R.id.btnNovosPedidos_2);btnNovosPedidos5_2.setOnClickListener(this);btnNovosPedidos5_2.setOnTouchListener(this);
        btnNovosPedidos5_3 = (Button) findViewById(R.id.btnNovosPedidos_3);btnNovosPedidos5_3.setOnClickListener(this);btnNovosPedidos5_3.setOnTouchListener(this);
        btnNovosPedidos5_4 = (Button) findViewById(R.id.btnNovosPedidos_4);btnNovosPedidos5_4.setOnClickListener(this);btnNovosPedidos5_4.setOnTouchListener(this);
        btnNovosPedidos5_5 = (Button) findViewById(R.id.btnNovosPedidos_5);btnNovosPedidos5_5.setOnClickListener(this);btnNovosPedidos5_5.setOnTouchListener(this);
        btnNovosPedidos5_6 = (Button) findViewById(R.id.btnNovosPedidos_6);btnNovosPedidos5_6.setOnClickListener(this);btnNovosPedidos5_6.setOnTouchListener(this);
        btnNovosPedidos5_7 = (Button) findViewById(R.id.btnNovosPedidos_7);btnNovosPedidos5_7.setOnClickListener(this);btnNovosPedidos5_7.setOnTouchListener(this);
        btnNovosPedidos5_8 = (Button) findViewById(R.id.btnNovosPedidos_8);btnNovosPedidos5_8.setOnClickListener(this);btnNovosPedidos5_8.setOnTouchListener(this);
        btnNovosPedidos5_9 = (Button) findViewById(R.id.btnNovosPedidos_9);btnNovosPedidos5_9.setOnClickListener(this);btnNovosPedidos5_9.setOnTouchListener(this);
        btnNovosPedidos5_Ast = (Button) findViewById(R.id.btnNovosPedidos_Ast);btnNovosPedidos5_Ast.setOnClickListener(this);btnNovosPedidos5_Ast.setOnTouchListener(this);
        btnNovosPedidos5_Vir = (Button) findViewById(R.id.btnNovosPedidos_Vir);btnNovosPedidos5_Vir.setOnClickListener(this);btnNovosPedidos5_Vir.setOnTouchListener(this);
        btnNovosPedidos5DetalhesImagem = (Button) findViewById(R.id.btnNovosPedidosDetalhesImagem);btnNovosPedidos5DetalhesImagem.setOnClickListener(this);btnNovosPedidos5DetalhesImagem.setOnTouchListener(this);
        btnNovosPedidos5DetalhesVideo = (Button) findViewById(R.id.btnNovosPedidosDetalhesVideo);btnNovosPedidos5DetalhesVideo.setOnClickListener(this);btnNovosPedidos5DetalhesVideo.setOnTouchListener(this);
        btnNovosPedidos5DetalhesTexto = (Button) findViewById(R.id.btnNovosPedidosDetalhesTexto);btnNovosPedidos5DetalhesTexto.setOnClickListener(this);btnNovosPedidos5DetalhesTexto.setOnTouchListener(this);
        btnNovosPedidos5AtualizarProduto = (Button) findViewById(R.id.btnNovosPedidosAtualizarProduto);btnNovosPedidos5AtualizarProduto.setOnClickListener(this);btnNovosPedidos5AtualizarProduto.setOnTouchListener(this);
        btnNovosPedidosObservacoesSalvar = (Button) findViewById(R.id.btnNovosPedidosObservacoesSalvar);btnNovosPedidosObservacoesSalvar.setOnClickListener(this);btnNovosPedidosObservacoesSalvar.setOnTouchListener(this);
        drawerNovosPedidos5Lateral = (SlidingDrawer) findViewById(R.id.drawerNovosPedidos5Lateral);
        editNovosPedidos5Produto = (EditText) findViewById(R.id.editNovosPedidos5Produto);editNovosPedidos5Produto.setOnTouchListener(this);
        editNovosPedidos5Qtd = (EditText) findViewById(R.id.editNovosPedidos5Qtd);editNovosPedidos5Qtd.setOnTouchListener(this);
        editNovosPedidos5Obs = (EditText) findViewById(R.id.editNovosPedidos5Obs);editNovosPedidos5Obs.setOnTouchListener(this);
        // TYPE_NULL keeps the soft keyboard from opening for the code and quantity fields, so they
        // are filled only by the keypad or by setText. The observation field keeps its normal
        // input type.
        editNovosPedidos5Produto.setInputType(InputType.TYPE_NULL);
        editNovosPedidos5Qtd.setInputType(InputType.TYPE_NULL);
        pedidoDAO = new PedidoDAO(getApplicationContext());
        produtoDAO = new ProdutoDAO(getApplicationContext());
		txtNovosPedidos5NomeDoProduto.setText("- DIGITE O CÓDIGO DO PRODUTO -");
		txtNovosPedidos5NomeDoProduto.setBackgroundResource(R.drawable.botao_amarelo);
		pedido = null;
		// Runs on every text change to the code field, including the setText calls made by limpar,
		// inserirPedido, the search result and the product refresh, so each of those triggers a
		// new lookup or a reset.
		editNovosPedidos5Produto.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// The keypad appends only digits here and stops at six characters, so keypad input
				// parses as an int. Empty text resets the label and drops the staged item.
				if(editNovosPedidos5Produto.getText().toString().length() > 0){
					buscarProduto(Integer.parseInt(editNovosPedidos5Produto.getText().toString()));
				}else{
					txtNovosPedidos5NomeDoProduto.setText("- DIGITE O CÓDIGO DO PRODUTO -");
					txtNovosPedidos5NomeDoProduto.setBackgroundResource(R.drawable.botao_amarelo);
					pedido = null;
				}
	        }
	     });
    }
    /**
     * Clearing the code field fires the watcher, which resets the label. pedido is then nulled
     * again, and checkDetalhes hides the detail buttons.
     */
    public void limpar(){
    	editNovosPedidos5Produto.setText("");
    	editNovosPedidos5Qtd.setText("");
    	editNovosPedidos5Obs.setText("");
    	pedido = null;
    	checkDetalhes();
    }
    /**
     * Always creates a fresh Pedido for the code, so any quantity typed for the previous product
     * is not carried into this object until incluir reads the field again.
     */
    public void buscarProduto(int codigo){
    	pedido = new Pedido();
    	pedido.setProduto(produtoDAO.getProduto(codigo));
    	// A product id of 0 is treated as "not found". The label turns red and pedido is dropped,
    	// so incluir will not store anything.
    	if((pedido != null) && pedido.getProduto().getId() != 0){
	    	// The currency format follows the device's default locale, so the symbol and
	    	// separators shown beside the name depend on the tablet settings.
	    	NumberFormat f = NumberFormat.getCurrencyInstance();
	    	String preco = f.format(pedido.getProduto().getPreco());
	    	// The comma key is enabled only for fractional products, so whole-unit products cannot
	    	// get a decimal quantity from the keypad.
	    	if(pedido.getProduto().isFracionavel()){
	    		btnNovosPedidos5_Vir.setEnabled(true);
	    	}else{
	    		btnNovosPedidos5_Vir.setEnabled(false);
	    	}
	    	txtNovosPedidos5NomeDoProduto.setText(pedido.getProduto().getNome().toString() + " (" + preco + ")");
			txtNovosPedidos5NomeDoProduto.setBackgroundResource(R.drawable.botao_verde);
		}else{
			txtNovosPedidos5NomeDoProduto.setText("- PRODUTO INEXISTENTE -");
			txtNovosPedidos5NomeDoProduto.setBackgroundResource(R.drawable.botao_vermelho);
			pedido = null;
		}
    	checkDetalhes();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	pesquisaPorVozHabilitada = ConfiguracoesUtils.getConfig_PesquisaPorVoz(novosPedidosActivity);
        getMenuInflater().inflate(R.layout.novospedidosmenu, menu);
        MenuItem mi = menu.findItem(R.id.novosPedidosMenu_BuscaPorVoz);
        if(mi != null) mi.setVisible(pesquisaPorVozHabilitada);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
        	case R.id.novosPedidosMenu_Limpar:
    			limpar();
        		break;
        	case R.id.novosPedidosMenu_Buscar:
        		buscar();
        		break;
        	case R.id.novosPedidosMenu_BuscaPorVoz:
        		buscaporvoz();
        		break;
        	case R.id.novosPedidosMenu_Incluir:
        		incluir();
        		break;
        	case R.id.novosPedidosMenu_Cancelar:
        		cancelar();
        		break;
            case R.id.novosPedidosMenu_Editar:
            	editar();
            	break;
            case R.id.novosPedidosMenu_Enviar:
            	// Sending is blocked with an error dialog when NetworkChecker reports no
            	// connection. The confirmation dialog from enviar appears only when a connection
            	// exists.
            	if(!NetworkChecker.connected()){
            		DialogHelper.showError(this, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
            	}else{
            		enviar();
            	}
            	break;
        }
        return true;
    }
    @Override
	public void onClick(View v) {
    	// The target field is whichever field has focus. If none does, the code field is used and
    	// given focus, so a digit pressed first always starts a product code.
    	EditText edit;
    	int id = 0;
    	if(editNovosPedidos5Produto.isFocused()){
    		edit = editNovosPedidos5Produto;
    	}else if(editNovosPedidos5Qtd.isFocused()){
    		edit = editNovosPedidos5Qtd;
    	}else if(editNovosPedidos5Obs.isFocused()){
    		edit = editNovosPedidos5Obs;
    	}else{
    		edit = editNovosPedidos5Produto;
    		edit.requestFocus();
    	}
    	// Compares the exact class, so only a plain Button or ImageButton yields an id. With any
    	// other view the id stays 0, no branch below matches a key, and nothing changes.
    	if (v.getClass() == Button.class) {
    	    id = ((Button)v).getId();
    	} else if(v.getClass() == ImageButton.class) {
    	    id = ((ImageButton)v).getId();
    	}
    	if(id == R.id.btnNovosPedidosObservacoesSalvar){
    		drawerNovosPedidos5Lateral.animateClose();
    	}else if(id == R.id.btnNovosPedidosDetalhesImagem){
    		showDetalhesImagem();
    	}else if(id == R.id.btnNovosPedidosDetalhesVideo){
    		showDetalhesVideo();
    	}else if(id == R.id.btnNovosPedidosDetalhesTexto){
    		showDetalhesTexto();
    	}else if(id == R.id.btnNovosPedidosAtualizarProduto){
    		if(!NetworkChecker.connected()){
        		DialogHelper.showError(this, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
    		}else{
        		if(editNovosPedidos5Produto.getText().toString().trim().length() > 0){
	        		// CargaProdutoIndividual reloads one product by code. Result 0 means a
	        		// connection error, 1 means the product was removed or deactivated, and 2
	        		// means it was updated.
	        		int r = EnvioUtils.CargaProdutoIndividual(this, Integer.valueOf(editNovosPedidos5Produto.getText().toString()));
	        		if(r == 0){
	        			SSToast.toastErro("Erro na conexão, tente novamente.", 3, this);
	        		}else if(r == 1){
	        			editNovosPedidos5Produto.setText("");
	        			// Clearing the code fires the watcher, so the label returns to the yellow
	        			// "type the code" state and pedido becomes null.
	        			SSToast.toastErro("O produto foi excluído ou desativado.", 3, this);
	        		}else if(r == 2){
	        			// Resets the code so the watcher reloads the updated product
	        			String c = editNovosPedidos5Produto.getText().toString();editNovosPedidos5Produto.setText("");editNovosPedidos5Produto.setText(c);
	        			SSToast.toastErro("Produto atualizado!", 2, this);
	        		}
    			}
    		}
    	}else if(id == R.id.btnNovosPedidos_Ast){
    		// The asterisk key clears only the focused field. Clearing the code field also resets
    		// the staged item through the watcher.
    		edit.setText("");
    	}else if(id == R.id.btnNovosPedidos_Vir){
    		// A comma is appended only when the quantity field has focus and holds no comma yet.
    		// For example, "2" becomes "2,", and a second press leaves it unchanged. incluir later
    		// turns the comma into a dot before parsing.
    		if((edit != editNovosPedidos5Qtd) || (!edit.getText().toString().contains(","))){
    			if((edit == editNovosPedidos5Qtd)) edit.setText(editNovosPedidos5Qtd.getText().toString()+",");
    		}
    	}else{
    		// The quantity and code fields accept at most six characters, so a seventh digit after
    		// "123456" is ignored. The observation field has no limit here.
    		if(((edit == editNovosPedidos5Qtd) && (editNovosPedidos5Qtd.getText().toString().length() < 6))
        		|| ((edit == editNovosPedidos5Produto) && (editNovosPedidos5Produto.getText().toString().length() < 6))
        		|| (edit == editNovosPedidos5Obs)){
	    		if(id == R.id.btnNovosPedidos_0){
	    			edit.setText(edit.getText().toString() + "0");
	    		}else if(id == R.id.btnNovosPedidos_1){
	    			edit.setText(edit.getText().toString() + "1");
	    		}else if(id == R.id.btnNovosPedidos_2){
	    			edit.setText(edit.getText().toString() + "2");
	    		}else if(id == R.id.btnNovosPedidos_3){
	    			edit.setText(edit.getText().toString() + "3");
	    		}else if(id == R.id.btnNovosPedidos_4){
	    			edit.setText(edit.getText().toString() + "4");
	    		}else if(id == R.id.btnNovosPedidos_5){
	    			edit.setText(edit.getText().toString() + "5");
	    		}else if(id == R.id.btnNovosPedidos_6){
	    			edit.setText(edit.getText().toString() + "6");
	    		}else if(id == R.id.btnNovosPedidos_7){
	    			edit.setText(edit.getText().toString() + "7");
	    		}else if(id == R.id.btnNovosPedidos_8){
	    			edit.setText(edit.getText().toString() + "8");
	    		}else if(id == R.id.btnNovosPedidos_9){
	    			edit.setText(edit.getText().toString() + "9");
	    		}
    		}
    	}
	}
    /**
     * Asks for confirmation. Only "Sim" deletes every stored order through deleteAll and closes
     * the screen, while "Não" just dismisses the dialog.
     */
    public void cancelar(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
					pedidoDAO.deleteAll();
		        	novosPedidosActivity.finish();
		            break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.delete2);
		builder.setTitle("Pedidos");
		builder.setMessage("Cancelar todos os pedidos?").setPositiveButton("Sim", dialogClickListener)
		    .setNegativeButton("Não", dialogClickListener).show();
    }
    /**
     * Starts free-form speech recognition. The recognized text returns under BUSCAR_POR_VOZ and is
     * used as a name filter for the product list.
     */
    public void buscaporvoz(){
    	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Fale o nome ou parte do nome do produto");
		startActivityForResult(intent, BUSCAR_POR_VOZ);
    }
    /**
     * Stores the staged item and then resets the form for the next entry. Clearing the code field
     * fires the watcher, which also resets the label and pedido before the explicit resets below.
     */
    public void inserirPedido(){
    	pedidoDAO.insert(pedido);
		editNovosPedidos5Produto.requestFocus();
		editNovosPedidos5Produto.setText("");
		txtNovosPedidos5NomeDoProduto.setText("- DIGITE O CÓDIGO DO PRODUTO -");
		txtNovosPedidos5NomeDoProduto.setBackgroundResource(R.drawable.botao_amarelo);
		pedido = null;
		editNovosPedidos5Qtd.setText("");
		editNovosPedidos5Obs.setText("");
		SSToast.toastInfo("Pedido adicionado!", 2, this);
    }
    /**
     * Works only with a valid staged product. A typed quantity such as "1,5" is stored as 1.5. An
     * empty quantity becomes 1 for a whole-unit product, while a fractional product shows "Informe
     * a quantidade." and nothing is stored.
     */
    public void incluir(){
    	if((pedido != null) && pedido.getProduto().getId() != 0){
    		boolean inserir;
			if(editNovosPedidos5Qtd.getText().toString().trim().length() > 0){
				inserir = true;
				pedido.setQuantidade(Double.valueOf(editNovosPedidos5Qtd.getText().toString().replace(',', '.')));
			}else{
				if(pedido.getProduto().isFracionavel() != true){
					inserir = true;
					pedido.setQuantidade((double)1);
				}else{
					inserir = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(novosPedidosActivity);
			        builder.setIcon(R.drawable.informacao);
					builder.setTitle("Pedidos");
					builder.setMessage("Informe a quantidade.").setPositiveButton("Ok", null).show();
				}
			}
			if(inserir){
				// Products with an assembly or optional list are not stored here. The composition
				// screen receives the order's uniqueID and product id, and storing happens in
				// onActivityResult under AC_INSERIR.
				if(pedido.getProduto().temListaMontagem || pedido.getProduto().temListaOpcional){
			    	Intent it = new Intent(this, ProdutoComposicao.class);
			    	it.putExtra("pedidoUniqueID", pedido.uniqueID);
			    	it.putExtra("produtoID", pedido.getProduto().getId());
			    	startActivityForResult(it, AC_INSERIR);
				}else{
					inserirPedido();
				}
			}
		}
    }
    /**
     * Opens PedidosListarActivity without waiting for a result, so this screen's staged item is
     * left as it was.
     */
    public void editar(){
    	Intent it = new Intent(this, PedidosListarActivity.class);
    	this.startActivity(it);
    }
    /**
     * Shows a yes/no confirmation, and every send path runs only from "Sim".
     */
    public void enviar(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	// A user named "demo", in any letter case, sends nothing. The screen plays a
		        	// prompt and shows a success message marked as fictitious, then closes on OK.
		        	if(ConfiguracoesUtils.getConfig_Usuario(novosPedidosActivity).toLowerCase().equalsIgnoreCase("demo")){
		        		MediaPlayerUtils.ExecutarMP3(novosPedidosActivity, R.raw.voz13);
		        		envioShowSucesso("Sucesso! Pedidos enviados.\nMODO DEMO - MSG FICTÍCIA", true);
		        	}else{
			        	// With no stored orders, the screen shows an informational dialog and
			        	// finishes at once, without waiting for OK. A failed send keeps the screen
			        	// open so the user can retry.
			        	if(pedidoDAO.listar().size() > 0){
			        		if(EnvioUtils.enviar(novosPedidosActivity)){	
			        			envioShowSucesso("Sucesso! Os pedidos foram enviados.", true);
	    					}else{
	    						envioShowErro("Problemas no envio.  Tente novamente.", false);
	    					}
			        	}else{
		        			envioShowSucesso("Não há pedidos para serem enviados.", true);
			        		novosPedidosActivity.finish();
			        	}
		        	}
			        break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.questao);
		builder.setTitle("Pedidos");
		builder.setMessage("Enviar agora?").setPositiveButton("Sim", dialogClickListener)
		    .setNegativeButton("Não", dialogClickListener).show();
    }
    /**
     * Opens the product list. A chosen product's "Id" extra is written into the code field in
     * onActivityResult, and the watcher then looks it up.
     */
    public void buscar() {
        Intent it = new Intent(this, Produto_ListView.class);
        startActivityForResult(it, BUSCAR_PRODUTO);
    }
    @Override
	protected void onDestroy() {
		// Each DAO is released through finalize and nulled so it is released only once.
		if(produtoDAO != null){
	    	produtoDAO.finalize();
	    	produtoDAO = null;
	    }
	    if(pedidoDAO != null){
	    	pedidoDAO.finalize();
	    	pedidoDAO = null;
	    }
		// Stops any voice prompt still playing before the activity goes away.
		MediaPlayerUtils.PararMP3();
		super.onDestroy();
	}
    @Override
	protected void onStop() {
		super.onStop();
	}
    /**
     * Shows an informational dialog. When fecharJanela is true, pressing OK finishes the activity.
     */
    private void envioShowSucesso(String msg, boolean fecharJanela) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
                	case DialogInterface.BUTTON_POSITIVE:
                			if(fechar == true) novosPedidosActivity.finish();
                		break;
		        }
		    }
		};
		fechar = fecharJanela;
		AlertDialog.Builder builder = new AlertDialog.Builder(novosPedidosActivity);
		builder.setIcon(R.drawable.informacao);
		builder.setTitle("Envio de pedidos");
		builder.setMessage(msg).setPositiveButton("Ok", dialogClickListener).show();
    }
    /**
     * Same as envioShowSucesso but with the error icon and title. enviar calls it with false, so
     * the screen stays open after a failed send.
     */
    private void envioShowErro(String msg, boolean fecharJanela) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
                	case DialogInterface.BUTTON_POSITIVE:
                			if(fechar == true) novosPedidosActivity.finish();
                		break;
		        }
		    }
		};
		fechar = fecharJanela;
		AlertDialog.Builder builder = new AlertDialog.Builder(novosPedidosActivity);
		builder.setIcon(R.drawable.error);
		builder.setTitle("Envio de Pedidos");
		builder.setMessage(msg).setPositiveButton("Ok", dialogClickListener).show();
    }
    /**
     * Looks for media files named after the product id in the configured directory. For id 42
     * these are dir/42.jpg, dir/42.mp4 and dir/42.txt, and each matching button is shown only if
     * its file exists. INVISIBLE, not GONE, keeps the layout from shifting.
     */
    public void checkDetalhes(){
    	if((pedido != null) && pedido.getProduto().getId() != 0){
    			String caminhoImagem = ConfiguracoesUtils.getConfig_DiretorioArquivos(novosPedidosActivity) + "/" + String.valueOf(pedido.getProduto().getId()) + ".jpg";
    			String caminhoVideo = ConfiguracoesUtils.getConfig_DiretorioArquivos(novosPedidosActivity) + "/" + String.valueOf(pedido.getProduto().getId()) + ".mp4";
    			String caminhoTexto = ConfiguracoesUtils.getConfig_DiretorioArquivos(novosPedidosActivity) + "/" + String.valueOf(pedido.getProduto().getId()) + ".txt";
    			if(new File(caminhoImagem).exists()){
	    			btnNovosPedidos5DetalhesImagem.setVisibility(View.VISIBLE);
    			}else{
    				btnNovosPedidos5DetalhesImagem.setVisibility(View.INVISIBLE);
    			}
    			if(new File(caminhoVideo).exists()){
    				btnNovosPedidos5DetalhesVideo.setVisibility(View.VISIBLE);
    			}else{
    				btnNovosPedidos5DetalhesVideo.setVisibility(View.INVISIBLE);
    			}
    			if(new File(caminhoTexto).exists()){
    				btnNovosPedidos5DetalhesTexto.setVisibility(View.VISIBLE);
    			}else{
    				btnNovosPedidos5DetalhesTexto.setVisibility(View.INVISIBLE);
    			}
    		// Repeats the comma-key rule from buscarProduto so that any caller of checkDetalhes
    		// leaves the key matching the staged product.
    		if(pedido.getProduto().isFracionavel()){
	    		btnNovosPedidos5_Vir.setEnabled(true);
	    	}else{
	    		btnNovosPedidos5_Vir.setEnabled(false);
	    	}
    	}else{
			btnNovosPedidos5DetalhesImagem.setVisibility(View.INVISIBLE);
			btnNovosPedidos5DetalhesVideo.setVisibility(View.INVISIBLE);
			btnNovosPedidos5DetalhesTexto.setVisibility(View.INVISIBLE);
    	}
    }
    /**
     * Opens the image detail screen for the staged product with its id, name, price and the .jpg
     * path built as in checkDetalhes. The price is forced to exactly two decimals, for example 7.5
     * is shown as the currency form of 7.50.
     */
    public void showDetalhesImagem(){
    	if((pedido != null) && pedido.getProduto().getId() != 0){
    				NumberFormat nf=NumberFormat.getCurrencyInstance();
    		        nf.setMinimumFractionDigits(2);
    		        nf.setMaximumFractionDigits(2);
    				String nome = pedido.getProduto().getNome();
    		        String preco = nf.format(pedido.getProduto().getPreco()).toString();
    		        Intent it = new Intent(this, DetalhesImagemActivity.class);
    		        Bundle bundle = new Bundle();
    		        bundle.putLong("id", pedido.getProduto().getId());
    		        bundle.putString("nome", nome);
    		        bundle.putString("preco", preco);
    		        bundle.putString("path", ConfiguracoesUtils.getConfig_DiretorioArquivos(novosPedidosActivity) + "/" + String.valueOf(pedido.getProduto().getId()) + ".jpg");
    				it.putExtras(bundle);
    				startActivityForResult(it, DETALHES_IMAGEM);
    		}
    	}
    /**
     * Same as showDetalhesImagem, but it passes the .mp4 path and opens the video detail screen.
     */
    public void showDetalhesVideo(){
    	if((pedido != null) && pedido.getProduto().getId() != 0){
    				NumberFormat nf=NumberFormat.getCurrencyInstance();
    		        nf.setMinimumFractionDigits(2);
    		        nf.setMaximumFractionDigits(2);
    		        String nome = pedido.getProduto().getNome();
    		        String preco = nf.format(pedido.getProduto().getPreco()).toString();
    		        Intent it = new Intent(this, DetalhesVideoActivity.class);
    		        Bundle bundle = new Bundle();
    		        bundle.putLong("id", pedido.getProduto().getId());
    		        bundle.putString("nome", nome);
    		        bundle.putString("preco", preco);
    		        bundle.putString("path", ConfiguracoesUtils.getConfig_DiretorioArquivos(novosPedidosActivity) + "/" + String.valueOf(pedido.getProduto().getId()) + ".mp4");
    				it.putExtras(bundle);
    				startActivityForResult(it, DETALHES_VIDEO);
    		}
    	}
    public void showDetalhesTexto(){
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen product's id arrives as a string and is put in the code field, and the
		// watcher performs the lookup.
		if(requestCode == BUSCAR_PRODUTO && resultCode == RESULT_OK){
			editNovosPedidos5Produto.setText(data.getStringExtra("Id").toString());
		}
		// Only the first recognition match is used, as the name filter for the product list. The
		// list's result then comes back through the BUSCAR_PRODUTO branch above.
		if(requestCode == BUSCAR_POR_VOZ && resultCode == RESULT_OK){
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Intent it = new Intent(this, Produto_ListView.class);
			Bundle bundle = new Bundle();
			bundle.putString("nome", matches.get(0).toString());
			it.putExtras(bundle);
			startActivityForResult(it, BUSCAR_PRODUTO);
		}
		// RESULT_OK from the composition screen stores the staged item. A non-OK result that
		// carries data clears the form, and one without data only shows an alert, leaving the
		// staged item in place for another try.
		if(requestCode == AC_INSERIR){
			if(resultCode == RESULT_OK){
				data.getStringExtra("strItens");
				inserirPedido();
			}else{
				if(data != null){
					limpar();
				}else{
					DialogHelper.showAlert(this, "Produto Montado", "Você precisa escolher os itens que irão compor este produto.  Este é um produto tipo montagem.");
				}
			}
		}
	}
    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!ConfiguracoesUtils.getConfig_IsNextel(this)){
		}
	}
	// Any touch stops the voice prompt
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MediaPlayerUtils.PararMP3();
		return super.onTouchEvent(event);
	}
}
