/*
 * Yes/no prompt shown when an order line is long-pressed. On yes it opens RatearConfirmDialog for
 * the same item and the activity's current attendance number, handing itself over so the second
 * dialog can reach the activity.
 */
package net.norterel.restotablet.reports;

import android.content.Context;

import net.norterel.restotablet.parent.SSAlertDialog;

import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;

class RatearItemDialog extends SSAlertDialog {

    final RptPosicaoDaMesaActivity activity;
    final PedidoAtendimentoDTO item;

    RatearItemDialog(RptPosicaoDaMesaActivity activity, Context context, String title, String message,
                     int imageId, boolean showCancelButton, PedidoAtendimentoDTO item) {

        super(context, title, message, imageId, showCancelButton);
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onCancelClicked() {

        // No does nothing more than let the dialog close.
        return true;
    }

    @Override
    public boolean onOkClicked() {

        // The activity is both the Context and the screen the confirm dialog reloads later; making
        // the dialog non-cancelable means back or outside taps cannot dismiss it.
        RatearConfirmDialog dialog = new RatearConfirmDialog(this, activity, activity.attendanceNumber, item);
        dialog.setCancelable(false).show();
        return true;
    }

}
