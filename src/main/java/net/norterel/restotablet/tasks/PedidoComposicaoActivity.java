/*
 * Hosts the composition tabs (Montagem, Opcionais, Adicionais) for the product of the current
 * order. Each tab runs its own activity and is added only when the product has the matching list.
 * A product with none of the three shows a warning and the host finishes at once. The instance is
 * published in the static current field so that the tab activities can set its result and finish
 * it.
 */
package net.norterel.restotablet.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import net.norterel.restotablet.parent.SSTabActivity;
import net.norterel.restotablet.parent.SSToast;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Pedido;

@SuppressWarnings("deprecation")
public class PedidoComposicaoActivity extends SSTabActivity {
	/**
	 * Static handle to the running host, set in onCreate and read by the tab activities; it is not
	 * cleared here.
	 */
	public static PedidoComposicaoActivity current=null;
	TextView titleLabel;
	TabHost.TabSpec montagemTab;
	TabHost.TabSpec opcionaisTab;
	TabHost.TabSpec adicionaisTab;
	Pedido pedido;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.pedidocomposicaoactivity );
		// Reset because only the specs for lists the product has are created below.
		montagemTab = null;
		opcionaisTab = null;
		adicionaisTab = null;

		current = this;//salva o proprio objeto (this), para poder ser encerrado com finish() pelas abas
		TabHost tabHost = getTabHost();
		// The order comes from the static NovosPedidos2Activity.currentOrder, which must be set
		// before this activity starts.
		this.pedido = NovosPedidos2Activity.currentOrder;
		boolean temMontagem = this.pedido.getProduto().temListaMontagem;
		boolean temOpcional = this.pedido.getProduto().temListaOpcional;
		boolean temAdicional = this.pedido.getProduto().temListaAdicional;
		if ( !temMontagem && !temOpcional && !temAdicional ) {
			// The toast uses NovosPedidos2Activity.instance as its context because this activity
			// is finishing immediately.
			SSToast.toastAtencao( "O produto '" + this.pedido.getProduto().getNome().toUpperCase() + "' não tem composição.",
			                  Toast.LENGTH_LONG, NovosPedidos2Activity.instance );
			finish();
			return;
		}

		this.titleLabel = (TextView) findViewById( R.id.pedidoComposicao_lbTitulo );
		this.titleLabel.setText( "COMPOSIÇÃO DE " + this.pedido.getProduto().getNome() );

		if ( temMontagem ) {
			// Each spec gets a tag, an indicator with an icon, and an Intent that launches that
			// tab's activity as its content.
			montagemTab = tabHost.newTabSpec( "Montagem" );
			montagemTab.setIndicator( "Montagem",getResources().getDrawable(R.drawable.montagem));
			Intent pedidoComposicao_Montagem = new Intent( this, PedidoComposicao_Montagem.class );
			montagemTab.setContent( pedidoComposicao_Montagem );
		}

		if ( temOpcional ) {
			opcionaisTab = tabHost.newTabSpec( "Opcionais" );
			opcionaisTab.setIndicator( "Opcionais", getResources().getDrawable(R.drawable.opcional));
			Intent pedidoComposicao_Opcional = new Intent( this, PedidoComposicao_Opcional.class );
			opcionaisTab.setContent( pedidoComposicao_Opcional );
		}

		if ( temAdicional ) {
			adicionaisTab = tabHost.newTabSpec( "Adicionais" );
			adicionaisTab.setIndicator( "Adicionais", getResources().getDrawable(R.drawable.adicional));
			Intent pedidoComposicao_Adicional = new Intent( this, PedidoComposicao_Adicional.class );
			adicionaisTab.setContent( pedidoComposicao_Adicional );
		}

		// Tabs are added after setup() in a fixed order, and absent lists are skipped; a product
		// with only optional and additional lists gets two tabs, with Opcionais first.
		tabHost.setup();
		if ( temMontagem ) tabHost.addTab( montagemTab );
		if ( temOpcional ) tabHost.addTab( opcionaisTab );
		if ( temAdicional ) tabHost.addTab( adicionaisTab );
	}
}
