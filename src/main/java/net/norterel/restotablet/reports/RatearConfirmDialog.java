/*
 * Second dialog of the rateio flow. RatearItemDialog opens it after the user says yes, and once
 * the rateio is saved it makes the owning activity reload its orders.
 */
package net.norterel.restotablet.reports;

import android.content.Context;

import app.ui.dialogs.RateioItemDialog;

import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;

class RatearConfirmDialog extends RateioItemDialog {

    final RatearItemDialog itemDialog;

    RatearConfirmDialog(RatearItemDialog itemDialog, Context context, Integer atendimento, PedidoAtendimentoDTO item) {

        super(context, atendimento, item);
        this.itemDialog = itemDialog;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onRateioSaved() {

        // The activity is reached through the first dialog, which keeps a reference to it.
        RptPosicaoDaMesaActivity activity = itemDialog.activity;
        activity.loadPedidos();
    }

}
