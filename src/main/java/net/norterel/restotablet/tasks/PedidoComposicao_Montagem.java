/*
 * Screen where the user sets how many parts of each assembly item the current order's product
 * gets. onCreate takes the shared order from NovosPedidos2Activity.currentOrder and edits the
 * product's listaMontagem in place, so each +/- press writes straight into the order model. After
 * every quantity change, atualizarStatus copies the order's two status messages into text views.
 * The confirm button reads those text views to choose between finishing at once and asking first.
 * Either way it finishes PedidoComposicaoActivity.current with RESULT_OK, not this activity.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.norterel.restotablet.parent.SSListActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.EntityRecord;

import java.text.NumberFormat;
import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;

public class PedidoComposicao_Montagem extends SSListActivity implements View.OnClickListener {

	PedidoComposicao_Montagem contexto;
	MontagemAdapter adapter;
	ArrayList<ProdutoComposicao> itens;

	ListView listView;
	/**
	 * This is the sum of positive quantities at start, and it is reset by Cancela; the "+" handler
	 * recounts the rows instead of reading it.
	 */
	int totalQuantidade;
	Button btnConfirma, btnCancela;
	TextView tvMsgMon, tvMsgOpc;
	Pedido pedido;
	NumberFormat quantityFormat;
	NumberFormat currencyFormat;

    /**
     * The messages come from the order model, so they reflect quantities already written to the
     * items; blank text in both views is what lets Confirma finish without the warning dialog.
     */
    public void atualizarStatus() {
		tvMsgMon.setText(pedido.getMensagemMontagem());
		tvMsgOpc.setText(pedido.getMensagemOpcional());
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	public void onClick(View v) {

		if (v instanceof Button) {
			Button b = (Button) v;

			if (b == btnConfirma) {
				// Both messages are blank after trimming, so the host activity is finished with
				// RESULT_OK and no question is asked.
				if(tvMsgMon.getText().toString().trim().length() == 0 && tvMsgOpc.getText().toString().trim().length() == 0) {
					Intent resultIntent = new Intent();
					PedidoComposicaoActivity.current.setResult(Activity.RESULT_OK, resultIntent);
					if(PedidoComposicaoActivity.current != null)
						PedidoComposicaoActivity.current.finish();
					return;
				}
				// Only the non-blank messages are listed: with just a montagem message the text is
				// "Status do pedido:", then "- <message>", then "Continuar assim mesmo?".
				String msg = "Status do pedido:\n";
				if(tvMsgMon.getText().toString().trim().length() > 0)
					msg += "- " + tvMsgMon.getText().toString() + "\n";
				if(tvMsgOpc.getText().toString().trim().length() > 0)
					msg += "- " + tvMsgOpc.getText().toString() + "\n";
				msg += "Continuar assim mesmo?";

				SSAlertDialog decisao = new SSAlertDialog(this,
						"Pedido incompleto", msg, R.drawable.atencao, true) {

					@Override
					public boolean onOkClicked() {
						// Choosing OK finishes the host activity in the same way as the direct
						// path above.
						Intent resultIntent = new Intent();
						PedidoComposicaoActivity.current.setResult(Activity.RESULT_OK, resultIntent);
						if(PedidoComposicaoActivity.current != null)
							PedidoComposicaoActivity.current.finish();
						return true;
					}

					@Override
					public boolean onCancelClicked() {
						// Cancel leaves the quantities as they are, so the user stays on this
						// screen.
						return true;
					}

				};
				decisao.show();
			} else
				if (b == btnCancela) {
				// This zeroes the shared items, so the order model itself loses the quantities,
				// not just the rows on screen.
				for (ProdutoComposicao p : itens) {
					p.setQuantidade(0);
				}
				totalQuantidade = 0;
				atualizarStatus();
				// Setting the adapter again makes the list rebuild every row from the now-zeroed
				// items.
				listView.setAdapter(adapter);
			}
			else {
				// The +/- buttons carry the quantity field, whose tag holds the row position
				EditText edQtd = (EditText) v.getTag();
				// getView builds this record with the row position as its id, so getId gives the
				// index for adapter.getItem.
				EntityRecord r = (EntityRecord) edQtd.getTag();
				int selItem = r.getId();
				ProdutoComposicao q = (ProdutoComposicao) adapter.getItem(selItem);
				double qtd = q.getQuantidade();

				if (v.getId() == R.id.btnPedCompAdIt_Mais) {
					// The rows are recounted on each press, so the total always matches what
					// earlier presses wrote to the items.
					int totalQtd = 0;

					for (ProdutoComposicao p : itens) {
						if (p.getQuantidade() > 0)
							totalQtd += p.getQuantidade();
					}

					// The cap is the product's total part count summed over all rows, while
					// getPartes caps each row on its own. With a maximum of 4 parts and rows at
					// 2 and 2, a further "+" only shows the toast.
					if(totalQtd == pedido.getProduto().getPartesMontagem()) {
						// The toast is shown only when the sum over all rows has reached the
						// product-wide maximum.
						SSToast.toastAtencao(
								"Máximo de " + String.valueOf(pedido.getProduto().getPartesMontagem()) + " partes."
								, 3, contexto);
					} else if (qtd < q.getPartes()) {
						++qtd;
						q.setQuantidade(qtd);
						// The shared formatter must be reset to zero decimals because getView
						// leaves it at two.
						quantityFormat.setMinimumFractionDigits(0);
						quantityFormat.setMaximumFractionDigits(0);
						edQtd.setText(quantityFormat.format(qtd));
					}

				} else
					if (v.getId() == R.id.btnPedCompAdIt_Menos) {
					// The quantity is clamped at zero, so pressing "-" on 0 just writes 0 again.
					--qtd;
					if (qtd < 0)
						qtd = 0;
					q.setQuantidade(qtd);
					quantityFormat.setMinimumFractionDigits(0);
					quantityFormat.setMaximumFractionDigits(0);
					edQtd.setText(quantityFormat.format(qtd));
				}
				atualizarStatus();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pedidocomposicao_montagem);

		contexto = this;

		// This static must already hold the order before the activity starts, or the next line
		// fails.
		pedido = NovosPedidos2Activity.currentOrder;
		// itens refers to the product's own list, so every change below is made on the order's
		// data.
		itens = pedido.getProduto().listaMontagem;

		// Only positive quantities are counted, the same rule the "+" handler uses.
		totalQuantidade = 0;
		for (ProdutoComposicao p : itens) {
			if (p.getQuantidade() > 0)
				totalQuantidade += p.getQuantidade();
		}

		quantityFormat = NumberFormat.getNumberInstance();
		currencyFormat = NumberFormat.getCurrencyInstance();

		btnConfirma = (Button) findViewById(R.id.btnPedCompMon_Confirma);
		btnConfirma.setOnClickListener(this);

		btnCancela = (Button) findViewById(R.id.btnPedCompMon_Cancela);
		btnCancela.setOnClickListener(this);

		adapter = new MontagemAdapter();

		tvMsgMon = (TextView) findViewById(R.id.tvPedCompMon_msgMon);
		tvMsgOpc = (TextView) findViewById(R.id.tvPedCompMon_msgOpc);

		listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView.setAdapter(adapter);

		// The status is filled in at once, so the confirm check is right even before any press.
		atualizarStatus();

	}

	/**
	 * Rows follow itens in list order, and each item id is its position, which matches the
	 * position stored in the row record.
	 */
	private class MontagemAdapter extends BaseAdapter {

		/**
		 * The two translucent colours alternate by row: even positions get the first colour and
		 * odd positions the second.
		 */
		final int[] cores = new int[] { 0x80B3A582, 0x8093B3DF };

		@Override
		public int getCount() {
			return itens.size();
		}

		@Override
		public Object getItem(int pos) {
			return itens.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup vg) {
			ProdutoComposicao p = (ProdutoComposicao) itens
					.get(pos);

			LayoutInflater vi = (LayoutInflater) contexto
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call, so the tags set below always belong to this
			// position.
			v = vi.inflate(R.layout.pedidocomposicao_montagem_it, null);

			v.setBackgroundColor(cores[pos % cores.length]);

			// The position is kept in a record on the quantity field; onClick reads it back
			// through the button tags.
			EntityRecord r = new EntityRecord(pos, "pos", "");

			TextView lbProduto = (TextView) v
					.findViewById(R.id.ctvPedCompAdIt_Produto);
			Button btAdditionReduct = (Button) v
					.findViewById(R.id.btnPedCompAdIt_Menos);
			Button btAdditionAdd = (Button) v
					.findViewById(R.id.btnPedCompAdIt_Mais);

			EditText edAdditionQty = (EditText) v
					.findViewById(R.id.edPedCompAdIt_Quantidade);

			edAdditionQty.setTag(r); // position

			quantityFormat.setMinimumFractionDigits(0);
			quantityFormat.setMaximumFractionDigits(0);
			edAdditionQty.setText("" + quantityFormat.format(p
					.getQuantidade()));

			// Both buttons carry the quantity field, so onClick can update the shown number and
			// reach the row position.
			btAdditionReduct.setTag(edAdditionQty);
			btAdditionReduct.setOnClickListener(contexto);

			btAdditionAdd.setTag(edAdditionQty);
			btAdditionAdd.setOnClickListener(contexto);

			// The formatter is left at two decimals here, which is why onClick sets zero decimals
			// before it formats.
			quantityFormat.setMinimumFractionDigits(2);
			quantityFormat.setMaximumFractionDigits(2);

			lbProduto.setText(p.getSubProdutoNome() + " "
					+ currencyFormat.format(p.getPreco())
			);

			lbProduto.setBackgroundColor(Color.alpha(0));
			// This replaces the text set just above, so the row shows only the sub-product name
			// without the price.
			lbProduto.setText(p.getSubProdutoNome());
			lbProduto.setBackgroundColor(cores[pos % cores.length]);

			return v;
		}

	}
}
