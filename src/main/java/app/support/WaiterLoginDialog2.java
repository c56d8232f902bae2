/*
 * Builds a login dialog where a waiter is picked from a spinner of stored waiters or by typing the
 * waiter's numeric id, and then enters a password. The spinner and the id field keep each other in
 * step: choosing in the spinner writes the id into the field, and typing an id moves the spinner
 * to the matching waiter. Confirming with a chosen waiter and a non-empty password hands a
 * UsuarioDTO to the subclass through onLoginConfirmed and closes the dialog.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import app.database.GarconTable;
import app.database.InterfaceObjSpinnerAdapter;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;

public abstract class WaiterLoginDialog2 extends AlertDialog.Builder {

    private final Context context;
    private AlertDialog dialog;
    private Button clearButton;
    private Spinner waiterSpinner;
    private EditText userIdField;
    private EditText passwordField;
    private Button confirmButton;
    /**
     * The same list the spinner adapter shows, so a list index is also a spinner position.
     */
    private ArrayList waiters;
    /**
     * Null until a spinner selection or a typed id matches a waiter, and set back to null when a
     * typed id matches none.
     */
    private Garcon selectedWaiter;

    private final View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An unmatched typed id leaves this null, so the error is shown on the id field.
            if (selectedWaiter == null) {
                Toast.makeText(context, "Informe o usuário", Toast.LENGTH_SHORT).show();
                userIdField.setError("Informe o usuário");
                return;
            }
            String password = passwordField.getText().toString().trim();
            if (password.isEmpty()) {
                Toast.makeText(context, "Informe a senha", Toast.LENGTH_SHORT).show();
                passwordField.setError("Informe a senha");
                return;
            }
            UsuarioDTO userDto = new UsuarioDTO();
            userDto.setId((long) selectedWaiter.getId());
            userDto.setNome(selectedWaiter.getNome());
            userDto.setSenha(password);
            // The subclass receives the user before the dialog is dismissed.
            onLoginConfirmed(userDto);
            dismissDialog();
        }
    };
    private final View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the id field also fires the id watcher, which moves the spinner back to the
            // first entry.
            waiterSpinner.setSelection(0);
            userIdField.setText("");
            passwordField.setText("");
        }
    };


    public WaiterLoginDialog2(final Context context) {
        super(context);
        this.context = context;
        // Set view
        View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_prompt_user_login, null);
        this.setView(view);
        // set dialog icon
        this.setIcon(R.drawable.questao);
        // Set dialog title
        setTitle("Atendente");
        bindViews(view);
        setupListeners();
        setupWaiterSpinner();
    }

    private TextWatcher createUserIdWatcher() {
        return new MoneyTextWatcher(userIdField) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String userId = getDigits();
                if (userId.isEmpty()) {
                    // An empty id only moves the spinner to the first entry; this branch leaves
                    // selectedWaiter as it was.
                    waiterSpinner.setSelection(0);
                } else {
                    // Ids longer than nine digits are skipped so that Integer.parseInt stays
                    // within int range (999999999 fits, but ten digits may not). The lookup uses
                    // indexOf, so matching depends on Garcon's equals against Garcon.fromId.
                    int index = userId.length() > 9 ? -1 : waiters.indexOf(Garcon.fromId(Integer.parseInt(userId)));
                    if (index != -1) {
                        waiterSpinner.setSelection(index);
                        selectedWaiter = (Garcon) waiters.get(index);
                        // Puts the cursor after as many characters as the id has digits.
                        userIdField.setSelection(userId.length());
                    } else {
                        selectedWaiter = null;
                    }
                }
            }
        };
    }

    private void dismissDialog() {
        // Does nothing unless show returned a dialog.
        if (this.dialog != null) {
            hideKeyboard();
            dialog.dismiss();
            this.dialog = null;
        }
    }

    private boolean isContextUnusable() {
        // Returns true for a finishing Activity and for any non-Activity context, and false for
        // null. show then refuses to open.
        Context currentContext = getContext();
        if (currentContext == null) {
            return false;
        }
        if (currentContext instanceof Activity) {
            return ((Activity) currentContext).isFinishing();
        }
        return true;
    }

    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    /**
     * Find and bind views.
     *
     * @param view the dialog view.
     */
    private void bindViews(final View view) {
        waiterSpinner = (Spinner) view.findViewById(R.id.users);
        userIdField = (EditText) view.findViewById(R.id.inputUserId);
        passwordField = (EditText) view.findViewById(R.id.password);
        clearButton = (Button) view.findViewById(R.id.btnClear);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
    }

    /**
     * Setup user spinner.
     */
    private void setupWaiterSpinner() {
        // Kept in a field because the id watcher looks ids up in this same list.
        this.waiters = GarconTable.loadAll(context);
        InterfaceObjSpinnerAdapter adapter = new InterfaceObjSpinnerAdapter(waiters, context, "{name}");
        waiterSpinner.setAdapter(adapter);
        waiterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedWaiter = (Garcon) parent.getItemAtPosition(position);
                // Writing the id also runs the id watcher on the new text.
                userIdField.setText(String.valueOf(selectedWaiter.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }

    /**
     * Setup confirm and cancel button and the user id watcher.
     */
    private void setupListeners() {
        clearButton.setOnClickListener(clearListener);
        confirmButton.setOnClickListener(confirmListener);
        // Attached before setupWaiterSpinner runs, so text changes driven by the spinner reach the
        // watcher.
        userIdField.addTextChangedListener(createUserIdWatcher());
    }

    /**
     * @return app context.
     */
    public Context getContext() {
        return context != null ? context : super.getContext();
    }

    public abstract void onLoginConfirmed(final UsuarioDTO user);

    @Override
    public AlertDialog show() {
        // Returns null instead of a dialog when the context is unusable, which leaves
        // dismissDialog with nothing to close.
        if (isContextUnusable()) {
            Log.w("SSResto", "Could not show AlertDialog because, context is invalid.");
            return null;
        }
        this.dialog = super.show();
        return this.dialog;
    }
}
