/*
 * Builds a dialog where a waiter picked from the stored waiter table enters a password and a
 * service number to unlock that service. Once the inputs pass validation, two background steps run
 * in sequence. PermissionCheckTask validates the user through UserValidator, and only when it
 * succeeds does it start UnlockTask, which calls OrderApi with the service number, the branch from
 * AppSettings, the user id and the key given to setUnlockKey. Subclasses receive onUnlockRequested
 * right after confirmation, and onUnlocked after the server reports success, at which point the
 * dialog also closes itself.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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

import app.api.OrderApi;
import app.api.UserValidator;
import app.database.GarconTable;
import app.database.InterfaceObjSpinnerAdapter;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.response.ResultResponse;
import net.norterel.restotablet.parent.SSAlertDialog;

public abstract class UnlockServiceDialog extends AlertDialog.Builder {

    private final Context context;
    /**
     * Set by show and cleared by dismissDialog. It is null when the builder was never shown or
     * when show refused an unusable context.
     */
    private AlertDialog dialog;
    private Button clearButton;
    private Spinner userSpinner;
    private EditText passwordField;
    private EditText serviceNumField;
    private Button confirmButton;
    /**
     * A single object whose id and name are overwritten on each spinner selection, so the confirm
     * listener reads the latest choice.
     */
    private final Garcon selectedWaiter = new Garcon();
    /**
     * Passed unchanged to UnlockTask as its fourth argument, and null if setUnlockKey was never
     * called.
     */
    private String unlockKey;

    private final View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String password = passwordField.getText().toString().trim();
            final String servicePassword = serviceNumField.getText().toString().trim();
            // On failed validation a toast and a field error are shown and nothing is sent.
            if (!validateInputs(password, servicePassword)) return;
            final UsuarioDTO userDto = new UsuarioDTO();
            userDto.setId((long) selectedWaiter.getId());
            userDto.setNome(selectedWaiter.getNome());
            userDto.setSenha(password);
            // The DESBLOQUEAR permission code travels with the user to the validator.
            userDto.setPermissao(UsuarioDTO.ChavePermissao.DESBLOQUEAR.getCodigo());
            // Keep the arguments in this order: PermissionCheckTask reads the user from index 0
            // and the service number from index 1.
            new PermissionCheckTask().execute(userDto, servicePassword);
            // Runs right after the task is started, so the subclass is told before the check or
            // the unlock has finished, whatever their outcome.
            onUnlockRequested(userDto, servicePassword);
            hideKeyboard();
        }
    };
    private final View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            serviceNumField.setText("");
            passwordField.setText("");
            hideKeyboard();
        }
    };

    public UnlockServiceDialog(final Context context) {
        super(context);
        this.context = context;
        // Set view
        View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_prompt_unlock_service, null);
        this.setView(view);
        // set dialog icon
        this.setIcon(R.drawable.questao);
        // Set dialog title
        setTitle("Desbloquear Atendimento");
        // Views must be bound before the listeners and the spinner adapter are attached, because
        // both use these fields.
        bindViews(view);
        setupButtons();
        setupUserSpinner();
    }

    private void dismissDialog() {
        // Only a dialog returned by show is dismissed; otherwise the call does nothing.
        if (this.dialog != null) {
            hideKeyboard();
            dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Returns true for a finishing Activity and for any non-Activity context, and false for null.
     * show refuses to open when this returns true.
     */
    private boolean isContextUnusable() {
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
        userSpinner = (Spinner) view.findViewById(R.id.users);
        passwordField = (EditText) view.findViewById(R.id.password);
        serviceNumField = (EditText) view.findViewById(R.id.serviceNum);
        clearButton = (Button) view.findViewById(R.id.btnClear);
        confirmButton = (Button) view.findViewById(R.id.btnConfirm);
    }

    /**
     * Validate inputs.
     *
     * @param password        user password.
     * @param servicePassword the service number.
     * @return <b>true</b> if inputs are valid otherwise <b>false</b>
     */
    private boolean validateInputs(String password, String servicePassword) {
        boolean result = true;
        // Validate service number
        if (servicePassword.isEmpty()) {
            Toast.makeText(context, "Informe o atendimento", Toast.LENGTH_SHORT).show();
            serviceNumField.setError("Informe o atendimento");
            result = false;
        } else if (password.isEmpty()) {
            Toast.makeText(context, "Informe a senha", Toast.LENGTH_SHORT).show();
            passwordField.setError("Informe a senha");
            result = false;
        }
        return result;
    }

    /**
     * Setup user spinner.
     */
    private void setupUserSpinner() {
        // The spinner lists every stored waiter by name. A selection copies into selectedWaiter
        // instead of replacing it.
        ArrayList<Garcon> waiters = GarconTable.loadAll(context);
        userSpinner.setAdapter(new InterfaceObjSpinnerAdapter(waiters, context, "{name}"));
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Garcon waiter = (Garcon) parent.getItemAtPosition(position);
                selectedWaiter.setId(waiter.getId());
                selectedWaiter.setNome(waiter.getNome());
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }

    /**
     * Setup confirm and cancel button.
     */
    private void setupButtons() {
        clearButton.setOnClickListener(clearListener);
        confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * @return app context.
     */
    public Context getContext() {
        // Falls back to the builder's own context only when the constructor was given none.
        return context != null ? context : super.getContext();
    }

    /**
     * Called when the user confirms the unlock request.
     *
     * @param userDto        the user.
     * @param serviceNumber  the service number to unlock
     */
    public abstract void onUnlockRequested(UsuarioDTO userDto, String serviceNumber);

    /**
     * Called after the service was unlocked successfully.
     */
    public void onUnlocked() {}

    /**
     * Set service number.
     *
     * @param serviceNumber the service number.
     * @return this object.
     */
    public UnlockServiceDialog setServiceNumber(final Integer serviceNumber) {
        // Ignores null. The field is bound in the constructor, so it is set for any constructed
        // dialog.
        if (serviceNumber != null && serviceNumField != null) {
            serviceNumField.setText(String.valueOf(serviceNumber));
        }
        return this;
    }

    /**
     * Set unlock service key.
     *
     * @param unlockKey the unlock service key.
     * @return this object.
     */
    public UnlockServiceDialog setUnlockKey(String unlockKey) {
        this.unlockKey = unlockKey;
        return this;
    }

    @Override
    public AlertDialog show() {
        // Returns null instead of a dialog when the context cannot host one, so callers must
        // handle a null result.
        if (isContextUnusable()) {
            Log.w("SSResto", "Could not show AlertDialog because, context is invalid.");
            return null;
        }
        // Keeps the shown dialog so that dismissDialog can close it after a successful unlock.
        this.dialog = super.show();
        return this.dialog;
    }
    /**
     * Unlock service task.
     */
    private class UnlockTask extends AsyncTask<String, Void, ResultResponse> {

        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected ResultResponse doInBackground(String... params) {
            ResultResponse result;
            try {
                // 0 Atendimento
                // 1 unidade
                // 2 usuario
                // 3 Desbloqueio Key
                result = OrderApi.getInstance().unlockOrder(params[0], params[1], params[2], params[3]);
            } catch (Exception err) {
                Log.e("SSResto", "Error while unlocking table.", err);
                // Any exception becomes a failed response and is remembered, so onPostExecute
                // shows the generic failure instead of the response message.
                error = err;
                result = new ResultResponse();
                result.setSuccess(false);
                result.setMessage("Desbloqueio do atendimento " + params[0] + " falhou");
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, null,
                    "Aguarde, verificando usuário...", true);
        }

        @Override
        protected void onPostExecute(ResultResponse result) {
            try {
                // The progress dialog is closed in finally, including on this early return.
                if (error != null) {
                    SSAlertDialog.showErro(context, "Falha",
                            "Falha ao desbloquear atendimento.");
                    return;
                }
                if (result == null) {
                    SSAlertDialog.showAtencao(context, "Atenção",
                            "Falha ao desbloquear atendimento.");
                } else if (result.getSuccess() != null && result.getSuccess()) {
                    SSAlertDialog.showInfo(context, "Sucesso",
                            "Atendimento desbloqueado com sucesso.");
                    // The subclass hook runs before the dialog closes.
                    onUnlocked();
                    dismissDialog();
                } else {
                    SSAlertDialog.showAtencao(context, "Atenção", "Falha ao desbloquear atendimento." +
                            (result.getMessage() != null ? "\n" + result.getMessage() : ""));
                }
            } finally {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Verify if user has permission to use the unlock key.
     */
    private class PermissionCheckTask extends AsyncTask<Object, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Exception error;
        private String servicePassword;
        private UsuarioDTO userDto;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Starts as false, so an exception leaves the user rejected.
            Boolean result = Boolean.FALSE;
            try {
                // The service number and user are kept in fields because onPostExecute needs them
                // to start the unlock.
                servicePassword = (String) params[1];
                userDto = (UsuarioDTO) params[0];
                result = UserValidator.getInstance().validateUser(userDto);
            } catch (Exception err) {
                Log.e("SSResto", "Error while check user has permission to unlock table.", err);
                error = err;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, null,
                    "Aguarde, verificando usuário...", true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (error != null) {
                    SSAlertDialog.showErro(context, "Falha",
                            "Falhou ao validar usuário.");
                    return;
                }
                // A null or false result means the user is refused and no unlock request is sent.
                if (result == null || !result)
                    SSAlertDialog.showAtencao(context, "Atenção", "Usuário inválido.");
                else {
                    // The branch is read from AppSettings at this moment, not when the dialog was
                    // built.
                    Integer branchId = AppSettings.getUnidade(context);
                    new UnlockTask().execute(servicePassword, branchId.toString(), userDto.getId().toString(), unlockKey);
                }
            } finally {
                progressDialog.dismiss();
            }
        }
    }
}
