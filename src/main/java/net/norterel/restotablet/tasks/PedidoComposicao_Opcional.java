/*
 * Screen for choosing the optional items of the current order's product, allowing at most one
 * chosen item per category. It edits the product's listaOpcional in place. The selecionados map
 * records, per category id, the chosen item codes and their row views. Clicking an item sets its
 * quantity to 1 and clears any other pick in that category; clicking a chosen item sets it back to
 * 0. onPostCreate rebuilds the map from quantities already above zero, with null views that
 * clearSelection resolves later. A long press opens ObservacaoDialog to attach a note, and
 * confirm/cancel work as on the assembly screen.
 */
package net.norterel.restotablet.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import net.norterel.restotablet.parent.SSListActivity;
import net.norterel.restotablet.parent.SSAlertDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.ProdutoComposicao;

public class PedidoComposicao_Opcional extends SSListActivity implements View.OnClickListener {
  // Selected rows per group: group -> (item code -> row view, null when not yet bound)
  private final HashMap<Integer, HashMap<Integer, View>> selecionados = new HashMap<>();

  OpcionalAdapter adapter;

  ArrayList<ProdutoComposicao> itens;

  ListView listView;

  Button btnConfirma, btnCancela;

  TextView tvMsgMon, tvMsgOpc;

  Pedido pedido;

  NumberFormat quantityFormat;

  private final AdapterView.OnItemClickListener itemClickListener =
      new AdapterView.OnItemClickListener() {
        // Matches on item code, not list position, and searches only the rows currently on screen.
        // It returns null when the row is scrolled away.
        private View findRowForPosition(int position) {
          int count = listView.getChildCount();

          for (int i = 0; i < count; ++i) {
            View childAt = listView.getChildAt(i);
            // This relies on getView tagging every row, header rows included, with its
            // ProdutoComposicao.
            if (position == ((ProdutoComposicao) childAt.getTag()).getId()) return childAt;
          }

          return null;
        }

        // Zeroes and unchecks every item in one category group, then empties the group's map.
        private void clearSelection(HashMap<Integer, View> selection) {
          for (Integer i : selection.keySet()) {
            View view = selection.get(i);
            // A null view comes from restaurarSelecao, which does not know the rows, so a visible
            // row is looked up by item code.
            if (view == null) view = findRowForPosition(i);
            if (view == null) {
              // For a row that is off screen, the model is zeroed by item code instead, so the
              // next getView draws it unchecked.
              for (ProdutoComposicao p : itens) if (i.intValue() == p.getId()) p.setQuantidade(0);
              continue;
            }

            // For a row that is on screen, the item is reached through its tag and its checkbox is
            // cleared directly.
            ProdutoComposicao e = (ProdutoComposicao) view.getTag();
            e.setQuantidade(0);
            CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.ctvPedCompOpcIt_Produto);
            tv.setChecked(false);
          }

          // The emptied map stays registered under its category, and the caller then adds the new
          // pick to it.
          selection.clear();
        }

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int i, long l) {
          try {
            ProdutoComposicao entity = (ProdutoComposicao) view.getTag();
            // This is the group for the clicked item's category; it is null when nothing in that
            // category is chosen.
            HashMap<Integer, View> selection = selecionados.get(entity.getCategoriaId());

            // The item is already chosen, so the click removes it from its group and sets its
            // quantity to 0.
            if (entity.getQuantidade() > 0) {
              if (selection != null) {
                selection.remove(entity.getId());
                // An empty group is dropped, so the next pick in this category starts a fresh map.
                if (selection.isEmpty()) selecionados.remove(entity.getCategoriaId());
              }
              CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.ctvPedCompOpcIt_Produto);
              tv.setChecked(false);

              entity.setQuantidade(0);
            } else {
              entity.setQuantidade(1);
              CheckedTextView tv = (CheckedTextView) view.findViewById(R.id.ctvPedCompOpcIt_Produto);
              tv.setChecked(true);

              // Any existing entry is cleared first, which keeps one pick per category: with item
              // 12 chosen in category 5, clicking item 14 zeroes and unchecks 12, then adds 14.
              if (selection == null) selecionados.put(entity.getCategoriaId(), (selection = new HashMap<>()));
              else
              if (selection.size() >= (1)) clearSelection(selection);

              // The row view is stored so that a later clear can uncheck it without searching the
              // list.
              selection.put(entity.getId(), view);
            }
          } finally {
            // This runs even when the body throws, so the status lines keep following the model.
            atualizarStatus();
          }
        }
      };

  /**
   * Rebuilds selecionados from quantities already in the model, storing null views because the
   * rows are not yet known.
   */
  private void restaurarSelecao() {
    for (ProdutoComposicao p : itens) {
      if (p.getQuantidade() > 0) {
        HashMap<Integer, View> selection = PedidoComposicao_Opcional.this.selecionados.get(p.getCategoriaId());
        if (selection == null)
          PedidoComposicao_Opcional.this.selecionados.put(p.getCategoriaId(), (selection = new HashMap<>()));

        selection.put(p.getId(), null);
      }
    }

  }

  private final AdapterView.OnItemLongClickListener itemLongClickListener = (adapterView, view, i, l) -> PedidoComposicao_Opcional.this.onItemLongClicked(adapterView, view, i, l);

  public void atualizarStatus() {
		tvMsgMon.setText(pedido.getMensagemMontagem());
		tvMsgOpc.setText(pedido.getMensagemOpcional());
	}

  @Override
  public void onClick(View v) {

    if (v instanceof Button) {
      Button b = (Button) v;

      // Same flow as the assembly screen: blank messages finish at once, otherwise the user is
      // asked.
      if (b == btnConfirma) {
        if (tvMsgMon.getText().toString().trim().length() == 0
            && tvMsgOpc.getText().toString().trim().length() == 0) {
          Intent resultIntent = new Intent();
          PedidoComposicaoActivity.current.setResult(Activity.RESULT_OK, resultIntent);
          Activity c = PedidoComposicaoActivity.current;
          if (c != null) c.finish();
          return;
        }
        String msg = "Status do pedido:\n";
        if (tvMsgMon.getText().toString().trim().length() > 0)
          msg += "- " + tvMsgMon.getText().toString() + "\n";
        if (tvMsgOpc.getText().toString().trim().length() > 0)
          msg += "- " + tvMsgOpc.getText().toString() + "\n";
        msg += "Continuar assim mesmo?";

        SSAlertDialog decisao =
            new SSAlertDialog(this, "Pedido incompleto", msg, R.drawable.atencao, true) {

              @Override
              public boolean onOkClicked() {
                Intent resultIntent = new Intent();
                PedidoComposicaoActivity.current.setResult(Activity.RESULT_OK, resultIntent);
                Activity c = PedidoComposicaoActivity.current;
                if (c != null) c.finish();
                return true;
              }

              @Override
              public boolean onCancelClicked() {
                return true;
              }
            };

        // Here the dialog buttons are labelled yes and no from the string resources.
        decisao.setBtnOkText(getString(R.string.yes));
        decisao.setBtnCancelText(getString(R.string.no));

        decisao.show();

      } else if (b == btnCancela) {
        for (ProdutoComposicao p : itens) p.setQuantidade(0);
        // The map is cleared along with the quantities, so no group keeps row views that are no
        // longer chosen.
        selecionados.clear();

        atualizarStatus();
        // Setting the adapter again redraws every row unchecked from the zeroed items.
        listView.setAdapter(adapter);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.pedidocomposicao_opcional);

    pedido = NovosPedidos2Activity.currentOrder;
    // itens is the product's own optional list, so selections are written into the order's data.
    itens = pedido.getProduto().listaOpcional;

    quantityFormat = NumberFormat.getNumberInstance();
    quantityFormat.setMinimumFractionDigits(2);
    quantityFormat.setMaximumFractionDigits(2);

    btnConfirma = (Button) findViewById(R.id.btnPedCompOpc_Confirma);
    btnConfirma.setOnClickListener(this);

    btnCancela = (Button) findViewById(R.id.btnPedCompOpc_Cancela);
    btnCancela.setOnClickListener(this);

    adapter = new OpcionalAdapter();

    tvMsgMon = (TextView) findViewById(R.id.tvPedCompOpc_msgMon);
    tvMsgOpc = (TextView) findViewById(R.id.tvPedCompOpc_msgOpc);

    listView = getListView();

    listView.setSaveEnabled(true);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    listView.setAdapter(adapter);

    // Item clicks drive the selection, and long clicks open the note dialog.
    listView.setOnItemClickListener(itemClickListener);
    listView.setOnItemLongClickListener(itemLongClickListener);

    atualizarStatus();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // This runs after onCreate has set itens, so any choices already in the order are restored
    // into the map.
    restaurarSelecao();
  }

  /**
   * Returning true consumes the long press, so it does not also count as an item click.
   */
  private boolean onItemLongClicked(AdapterView adapterView, View view, int i, long l) {
    ProdutoComposicao entity = (ProdutoComposicao) view.getTag();
    // The dialog is given the item's code and current note, and writes any new note directly onto
    // the item.
    new ObservacaoDialog(
            PedidoComposicao_Opcional.this,
            PedidoComposicao_Opcional.this,
            (long) entity.getId(),
            entity.getObservacao(),
            entity)
        .setCancelable(false)
        .show();

    return true;
  }

  private class OpcionalAdapter extends BaseAdapter {

    final int[] cores =
        new int[] {
          0x80B3A582, 0x8093B3DF,
        };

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
      ProdutoComposicao p = (ProdutoComposicao) itens.get(pos);
      // A row is a header when its tag name is exactly "HEADER"; header rows use their own layout
      // and show the category name.
      boolean header = p.getTag().getName().compareTo("HEADER") == 0 ? true : false;

      LayoutInflater vi =
          (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v =
          vi.inflate(
              header
                  ? R.layout.pedidocomposicao_opcional_it_header
                  : R.layout.pedidocomposicao_opcional_it,
              null);

      // The tag is what the click handlers and findRowForPosition read to reach the item.
      v.setTag(p);

      v.setBackgroundColor(cores[pos % cores.length]);

      CheckedTextView lbProduto = (CheckedTextView) v.findViewById(R.id.ctvPedCompOpcIt_Produto);

      TextView cabecalho = (TextView) v.findViewById(R.id.pedidocomposicao_opcional_cabecalho);

      // The checked state is taken from the quantity, so redrawn rows follow the model rather than
      // the list's own choice state.
      lbProduto.setChecked(p.getQuantidade() > 0);
      lbProduto.setBackgroundColor(cores[pos % cores.length]);

      cabecalho.setText(header ? p.getCategoriaNome() : "");
      lbProduto.setText(p.getSubProdutoNome());

      v.setTag(p);

      return v;
    }
  }
}
