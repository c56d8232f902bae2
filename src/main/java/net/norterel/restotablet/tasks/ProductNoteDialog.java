/*
 * Edits the note of one additional item. Confirm stores the typed text on the ProdutoComposicao
 * and returns true, clean sets the note to null, and cancel leaves it unchanged. The id and the
 * initial text are passed straight to ObservacaoDialog.
 */
package net.norterel.restotablet.tasks;

import android.content.Context;

import app.ui.dialogs.ObservacaoDialog;

import net.norterel.restotablet.mvc.model.ProdutoComposicao;

class ProductNoteDialog extends ObservacaoDialog{
    final PedidoComposicao_Adicional activity;
    final ProdutoComposicao composicao;

    ProductNoteDialog(PedidoComposicao_Adicional activity, Context context, Long id, String initialObservacoes, ProdutoComposicao composicao){
        super(context, id, initialObservacoes);
        this.activity = activity;
        this.composicao = composicao;
    }

    @Override
    public void onCancelRequested() {

    }

    @Override
    public void onCleanRequested() {
        composicao.setObservacao(null);
    }

    @Override
    public boolean onConfirmRequested(String observacao) {
        composicao.setObservacao(observacao);
       return true;
    }
}
