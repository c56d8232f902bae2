/*
 * Builds a cancellation dialog with one text field and a cancel button, and passes the typed text
 * to subclasses through onCancel. The constructor inflates the layout, binds the views and wires
 * the button before giving the view to the builder, so the listener is in place before the dialog
 * is shown. show and dismiss share the dialog field: show returns the dialog that is already open
 * instead of opening a second one, and dismiss clears the field so a later show builds a fresh
 * dialog.
 */
package net.norterel.restotablet.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import net.norterel.restotablet.R;

public abstract class CancelAttendanceDialog extends AlertDialog.Builder {
    private EditText input;
    private Button btnCancel;
    private AlertDialog dialog;

    public CancelAttendanceDialog(@NonNull Context context){
        super(context);

        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_cancel_attendance, null);

        injectResources(view);
        setListeners();
        setView(view);
    }

    private void injectResources(View view) {
        input = (EditText) view.findViewById(R.id.productQuantity);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
    }

    private void setListeners(){
        btnCancel.setOnClickListener(onClickCancel);
    }

    abstract public void onCancel(String text);

    private final View.OnClickListener onClickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback runs before the dialog closes. It gets the raw text, which may be empty
            // because nothing here validates it.
            onCancel(input.getText().toString());
            dismiss();
        }
    };

    private void dismiss(){
        if (dialog != null){
            // The keyboard is hidden first, while the field is still attached and its window token
            // is still valid.
            hideKeyboard();
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public AlertDialog show() {
        if(dialog != null) return dialog;

        // The title is set on each new show rather than in the constructor.
        final String label = "Cancelamento";

        setTitle(label);
        dialog = super.show();
        return dialog;
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
