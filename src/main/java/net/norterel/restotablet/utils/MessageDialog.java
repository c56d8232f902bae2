/*
 * Confirmation dialog builder that subclasses complete by implementing the two click callbacks.
 * The constructor sets title, message, icon and two buttons, with the builder itself as their
 * listener. show() resizes the title, message and button text using the application's base and
 * medium text sizes.
 */
package net.norterel.restotablet.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;

public abstract class MessageDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    public MessageDialog(Context context, String title, String message) {
        super(context);
        this.setTitle(title);
        this.setMessage(message);
        this.setIcon(R.drawable.questao);
        // Add the buttons
        this.setNegativeButton("Ok", this);
        this.setPositiveButton("Cancela", this);
    }

    /**
     * Returning true makes onClick call dismiss on the dialog.
     */
    public abstract boolean onCancelClicked();

    public abstract boolean onOkClicked();

    @Override
    public AlertDialog show() {
        final AlertDialog dialog = super.show();
        final TextView mensagem = (TextView) dialog.findViewById(android.R.id.message);
        // alertTitle is looked up by name at runtime because the platform exposes no public
        // constant for the title view.
        final TextView titulo = (TextView) dialog.findViewById(TabletApplication.getAppContext().getResources().getIdentifier("alertTitle", "id", "android"));

        final Button ok = (Button) dialog.findViewById(android.R.id.button1);
        final Button cancel = (Button) dialog.findViewById(android.R.id.button2);
        float tamanhoTitulo = TabletApplication.getBaseTextSize();
        float tamanhoCorpo = TabletApplication.getMediumTextSize();

        titulo.setTextSize(tamanhoTitulo);
        mensagem.setTextSize(tamanhoCorpo);
        // Both buttons get the same body size, so which platform id maps to which label makes no
        // difference here.
        cancel.setTextSize(tamanhoCorpo);
        ok.setTextSize(tamanhoCorpo);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code, such as the neutral button, is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (onCancelClicked())
                    dialog.dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (onOkClicked())
                    dialog.dismiss();
                break;
        }
    }

}
