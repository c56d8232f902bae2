/*
 * Shows the product's additional items as rows with plus and minus buttons, using header rows to
 * name categories, and opens ProductNoteDialog on a long press to edit an item's note. Quantities
 * are written straight into the ProdutoComposicao objects of the current order's product. One
 * onClick handles confirm, cancel and the row buttons. A row button is traced back to its item
 * through tags: the button's tag is the quantity EditText, whose tag is an EntityRecord holding
 * the row position. Confirm finishes the host PedidoComposicaoActivity with RESULT_OK, asking
 * first when the order reports pending assembly or optional messages.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.support.EntityRecord;

import net.norterel.restotablet.parent.SSListActivity;
import net.norterel.restotablet.parent.SSAlertDialog;

import java.text.NumberFormat;
import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;

public class PedidoComposicao_Adicional extends SSListActivity implements View.OnClickListener {
    /**
     * Self reference used by ItemAdapter for the inflater service and as the click listener of the
     * row buttons.
     */
    PedidoComposicao_Adicional activity;
    Pedido pedido;
    /**
     * The product's own listaAdicional list, so changes made here change the order's product.
     */
    ArrayList<ProdutoComposicao> composicoes;
    ItemAdapter adapter;
    /**
     * Shared by every quantity write, which sets fraction digits to 0 just before formatting
     * because getView sets them to 2 afterwards.
     */
    NumberFormat quantityFormat;
    NumberFormat currencyFormat;
    Button confirmButton;
    Button cancelButton;
    TextView montagemMessage;
    TextView opcionalMessage;
    ListView listView;

    /**
     * Attached to every row in getView, where the row's tag is set to its ProdutoComposicao.
     */
    private final View.OnLongClickListener longClickListener = v -> onItemLongClick(v);

    private boolean onItemLongClick(View v){
        ProdutoComposicao item = (ProdutoComposicao) v.getTag();
        // The int id is widened and boxed to Long. The item itself is passed so that the dialog's
        // confirm and clean actions write the note back onto it.
        new ProductNoteDialog(this,
                this,
                ((long) item.getId()),
                item.getObservacao(),
                item).setCancelable(false)
                .show();

        // Returning true consumes the long press.
        return true;
    }

    public void refreshMessages() {

        // Re-read from the order each time; confirm treats a non-blank message as an incomplete
        // order.
        montagemMessage.setText( pedido.getMensagemMontagem() );
        opcionalMessage.setText( pedido.getMensagemOpcional() );
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick( View v ) {
        if ( !(v instanceof Button) ) return;
        Button b = (Button) v;

        /* Confirma/Ok */
        if ( b == confirmButton ) {
            // Both messages blank after trimming means nothing is pending, so the host is finished
            // with RESULT_OK without asking.
            if ( montagemMessage.getText().toString().trim().length() == 0 && 
                    opcionalMessage.getText().toString().trim().length() == 0 ) {
                Intent result = new Intent();
                PedidoComposicaoActivity.current.setResult( Activity.RESULT_OK, result );//informa que foi ok
                if ( PedidoComposicaoActivity.current != null ) PedidoComposicaoActivity.current.finish();
                return;
            }

            // With a montagem message "X" and a blank opcional message, the text becomes "Status
            // do pedido:\n- X\nContinuar assim mesmo?".
            String msg = "Status do pedido:\n";
            if ( montagemMessage.getText().toString().trim().length() > 0) msg += "- " + montagemMessage.getText().toString() + "\n";
            if ( opcionalMessage.getText().toString().trim().length() > 0 ) msg += "- " + opcionalMessage.getText().toString() + "\n";
            msg += "Continuar assim mesmo?";
            new SSAlertDialog( this, "Pedido incompleto", msg, R.drawable.atencao, true ) {
                @Override
                public boolean onOkClicked() {
                    Intent result = new Intent();
                    PedidoComposicaoActivity.current.setResult( Activity.RESULT_OK, result );
                    if ( PedidoComposicaoActivity.current != null ) PedidoComposicaoActivity.current.finish();
                    return true;
                }

                @Override
                public boolean onCancelClicked() {
                    return true;
                }
            }.show();
            return;
        }
        /* Cancela */
        else if ( b == cancelButton ) {
            // Zeroes every item, headers included, then re-sets the adapter so that the rebuilt
            // rows show 0; the host stays open.
            for ( ProdutoComposicao pc : composicoes ) pc.setQuantidade( 0 );
            this.refreshMessages();
            listView.setAdapter( adapter );
            /* Botao [+] ou [-] de um item */
        }
        else {
            // Only the row plus and minus buttons reach this branch, because getView gives them
            // the quantity EditText as their tag.
            EditText ed = (EditText) v.getTag();

            EntityRecord er = (EntityRecord) ed.getTag();
            // The position stored in getView, used to fetch the matching item from the adapter.
            int pos = er.getId();
            ProdutoComposicao pc = (ProdutoComposicao) adapter.getItem( pos );

            if ( v.getId() == R.id.btnPedCompAdIt_Mais ) {
                // Plus adds 1 with no upper bound, so 2 becomes 3 and is shown as "3".
                double qtd = pc.getQuantidade();
                qtd += 1;
                pc.setQuantidade( qtd );
                quantityFormat.setMinimumFractionDigits( 0 );
                quantityFormat.setMaximumFractionDigits( 0 );
                // Updates the visible field directly instead of rebuilding the list.
                ed.setText( "" + quantityFormat.format( qtd ) );
            }
            else if ( v.getId() == R.id.btnPedCompAdIt_Menos ) {
                double qtd = pc.getQuantidade();
                qtd -= 1;
                // Minus stops at zero, so 0 minus 1 stays 0.
                if ( qtd < 0 ) qtd = 0;
                pc.setQuantidade( qtd );
                quantityFormat.setMinimumFractionDigits( 0 );
                quantityFormat.setMaximumFractionDigits( 0 );
                ed.setText( "" + quantityFormat.format( qtd ) );
            }
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.pedidocomposicao_adicional );

        this.activity = this;
        // Reads the same static currentOrder as the host, which must be set before this tab
        // starts.
        this.pedido = NovosPedidos2Activity.currentOrder;
        this.composicoes = this.pedido.getProduto().listaAdicional;
        this.quantityFormat = NumberFormat.getNumberInstance();
        this.currencyFormat = NumberFormat.getCurrencyInstance();
        this.confirmButton = (Button) findViewById( R.id.btnPedCompAd_Confirma );
        this.confirmButton.setOnClickListener( this );
        this.cancelButton = (Button) findViewById( R.id.btnPedCompAd_Cancela );
        this.cancelButton.setOnClickListener( this );
        this.adapter = new ItemAdapter();
        this.montagemMessage = (TextView) findViewById( R.id.tvPedCompAd_msgMon );
        this.opcionalMessage = (TextView) findViewById( R.id.tvPedCompAd_msgOpc );

        this.listView = getListView();
        this.listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
        this.listView.setAdapter( this.adapter );

        this.refreshMessages();
    }

    @Override
    protected void onRestart() {
        // Re-reads the order's messages whenever this tab comes back to the foreground.
        this.refreshMessages();
        super.onRestart();
    }

    private class ItemAdapter extends BaseAdapter {
        /**
         * Row backgrounds alternate by position parity: even rows use the first color and odd rows
         * the second.
         */
        final int[] colors = { 0x80B3A582, 0x8093B3DF };

        @Override
        public int getCount() {
            return composicoes.size();
        }

        @Override
        public Object getItem( int position ) {
            return composicoes.get( position );
        }

        @Override
        public long getItemId( int position ) {
            // The item id is just the position.
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // tags and listeners are always fresh.
            View v = null;
            ProdutoComposicao pc = composicoes.get( position );

            // A row is a header only when its tag name equals "HEADER" exactly.
            boolean ehCabecalho = pc.getTag().getName().compareTo( "HEADER" ) == 0;

            // Carries the row position as its id, which onClick reads back to find the item.
            EntityRecord er = new EntityRecord( position, "pos", "" );

            LayoutInflater vi = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            int resource = ( ehCabecalho ? R.layout.pedidocomposicao_adicional_it_header : R.layout.pedidocomposicao_adicional_it );
            v = vi.inflate( resource, null );
            v.setOnLongClickListener(longClickListener);
            v.setTag(pc);

            // Both row layouts must contain all of these ids, because the views are used below
            // without null checks.
            TextView tvCabecalho = (TextView) v.findViewById( R.id.pedidocomposicao_adicional_cabecalho );
            TextView tvProduto = (TextView) v.findViewById( R.id.ctvPedCompAdIt_Produto );
            Button btnSubtrai = (Button) v.findViewById( R.id.btnPedCompAdIt_Menos );
            Button btnSoma = (Button) v.findViewById( R.id.btnPedCompAdIt_Mais );
            EditText et = (EditText) v.findViewById( R.id.edPedCompAdIt_Quantidade );
            et.setTag( er );
            quantityFormat.setMinimumFractionDigits( 0 );
            quantityFormat.setMaximumFractionDigits( 0 );
            et.setText( "" + quantityFormat.format( pc.getQuantidade() ) );
            btnSubtrai.setTag( et );
            btnSubtrai.setOnClickListener( activity );
            btnSoma.setTag( et );
            btnSoma.setOnClickListener( activity );

            // Header rows show the category name and normal rows leave it blank.
            if (ehCabecalho) tvCabecalho.setText( pc.getCategoriaNome() );
            else tvCabecalho.setText( "" );

            quantityFormat.setMinimumFractionDigits( 2 );
            quantityFormat.setMaximumFractionDigits( 2 );
            // The price uses the default-locale currency format.
            tvProduto.setText( pc.getSubProdutoNome() + " " + currencyFormat.format( pc.getPreco() ) );
            tvProduto.setBackgroundColor( 0 );
            LinearLayout lv = (LinearLayout) v.findViewById( R.id.llPedCompAdIt_Layout );
            // Position 3 gives 3 % 2 = 1, which selects the second color.
            lv.setBackgroundColor( this.colors[ position % this.colors.length ] );

            return v;
        }
    }
}
