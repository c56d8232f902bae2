/*
 * Dialog subclass that writes the note typed by the user onto one composition item: confirming
 * stores the text on the item, cleaning sets it to null, and cancelling leaves the item unchanged.
 */
package net.norterel.restotablet.tasks;

import android.content.Context;

import net.norterel.restotablet.mvc.model.ProdutoComposicao;

@SuppressWarnings("unused")
class ObservacaoDialog extends app.ui.dialogs.ObservacaoDialog {

  final ProdutoComposicao composicao;
  final PedidoComposicao_Opcional opcional;

  ObservacaoDialog(PedidoComposicao_Opcional pedido_opcional, Context context, Long id, String s, ProdutoComposicao entity) {
    super(context, id, s);
    opcional = pedido_opcional;
    composicao = entity;
  }

  @Override
  public void onCancelRequested() {
  }

  @Override
  public boolean onConfirmRequested(String observacao) {
    composicao.setObservacao(observacao);
    return true;
  }

  @Override
  public void onCleanRequested() {
    // The note is cleared to null, not to an empty string.
    composicao.setObservacao(null);
  }
}
