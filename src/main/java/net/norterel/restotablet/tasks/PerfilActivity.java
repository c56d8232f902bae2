/*
 * Lets the user set up the tablet's profile: a device name, a sector, a printer and, when the
 * cashier box is checked, a current account, an optional DFe computer and the DFe flag. Hook
 * overrides from SSActivity bind the views, start four AsyncTasks that fetch sectors, printers,
 * accounts and DFe computers from RestaurantApi, and attach listeners. Each task fills its
 * spinner, keeps the list in a field and calls an on...Loaded hook that subclasses use. Saving
 * validates the form, builds a Perfil from the current selections and posts it through
 * SaveProfileTask.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import order.adapters.SimpleSpinnerAdapter;

import app.support.AppSettings;
import app.support.AppVersionHelper;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.ComputadorDFE;
import net.norterel.restotablet.mvc.model.ContaCorrente;
import net.norterel.restotablet.mvc.model.Impressora;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.Setor;

import app.api.RestaurantApi;

import net.norterel.restotablet.parent.SSActivity;

public class PerfilActivity extends SSActivity {
    //region Componentes de layout/Views
    protected Toolbar toolbar;
    protected EditText deviceNameInput;
    protected CheckBox cashierCheckBox;
    protected CheckBox dfeCheckBox;
    protected Spinner printersSpinner;
    protected Spinner accountsSpinner;
    protected Spinner sectorsSpinner;
    protected Spinner computersDfeSpinner;
    //endregion

    protected int profileId;
    /**
     * Mirrors the cashier check box. It is false until the box is checked, so onPostCreate starts
     * with the account and DFe computer spinners disabled; validateForm and the subclass load
     * hooks read this field, not the box.
     */
    protected boolean cashierEnabled;
    /**
     * Each list field holds the last non-empty result of its load task. Sectors and printers are
     * reset to null when their load fails or comes back empty, and validateForm rejects a null
     * list.
     */
    protected List<Impressora> printers;
    protected List<Setor> sectors;
    protected List<ContaCorrente> accounts;
    /**
     * After loading, this holds the fetched computers plus the entry that setComputersAdapter
     * inserts at index 0, so list indexes match spinner positions.
     */
    protected List<ComputadorDFE> computers;

    @Override
    public void onBackPressed() {
        // canGoBack returns false here, so on this screen back only shows an error toast;
        // subclasses that return true get normal back behaviour.
        if (canGoBack()) {
            super.onBackPressed();
        } else {
            SSToast.toastErro("Perfil é obrigatório", 2, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_perfil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The Up button closes the screen without saving or setting a result.
                supportFinishAfterTransition();
                return true;
            }

            case R.id.save: {
                // submit validates first and stops there when validation fails.
                submit();
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applies the initial cashierEnabled state to the spinners and the DFe box. It needs the
        // view fields to be bound already, or it throws NullPointerException.
        this.updateCashierViews();
    }

    //region bindViews, loadData, setupToolbar, setupListeners

    @Override
    protected void bindViews() {
        super.bindViews();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.deviceNameInput = (EditText) findViewById(R.id.deviceName);
        this.cashierCheckBox = (CheckBox) findViewById(R.id.isCashier);
        this.dfeCheckBox = (CheckBox) findViewById(R.id.checkboxDFe);
        this.accountsSpinner = (Spinner) findViewById(R.id.spinnerAccounts);
        this.printersSpinner = (Spinner) findViewById(R.id.spinnerPrinters);
        this.computersDfeSpinner = (Spinner) findViewById(R.id.spinnerComputerDFE);
        this.sectorsSpinner = (Spinner) findViewById(R.id.spinnerSectors);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The value from AppSettings.getUnidade is kept in profileId. It is used to fetch printers
        // and sectors and later written as the Perfil's unit id; accounts are fetched by the
        // stored user id instead.
        this.profileId = AppSettings.getUnidade(this);
        this.loadPrinters(profileId);
        this.loadSectors(profileId);
        this.loadAccounts(AppSettings.getUsuarioId(this));
        // Each load runs its own AsyncTask with its own cancellable progress dialog. Nothing here
        // waits for them, so code that needs a loaded list belongs in that list's on...Loaded
        // hook.
        this.loadComputers();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setSupportActionBar(toolbar);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Only the computer spinner and the cashier box get listeners; the other spinners are read
        // directly in buildPerfil.
        this.computersDfeSpinner.setOnItemSelectedListener(this.computerSelectedListener);
        this.cashierCheckBox.setOnCheckedChangeListener(this.cashierListener);
    }

    //endregion

    //region Eventos dos componentes de Views(OnClick/check/ItemSelected, etc)

    private final CompoundButton.OnCheckedChangeListener cashierListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean cashierEnabled) {
            // The field is updated before the views are refreshed, because updateCashierViews
            // reads cashierEnabled.
            PerfilActivity.this.cashierEnabled = cashierEnabled;
            updateCashierViews();
        }
    };

    private final AdapterView.OnItemSelectedListener computerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long selectedId) {
            // An item id of -1 both disables and unchecks the DFe box, so the flag cannot stay
            // checked without a chosen computer. Any other id only enables the box.
            updateDfeCheckBox();
            if (selectedId == -1) {
                dfeCheckBox.setChecked(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    //endregion

    //region Helpers/Adapters, etc.


    protected boolean canGoBack() {return false;}

    private void updateCashierViews() {
        // The account and computer spinners follow the cashier flag. The DFe box follows only the
        // computer selection, through updateDfeCheckBox.
        this.accountsSpinner.setEnabled(cashierEnabled);
        this.computersDfeSpinner.setEnabled(cashierEnabled);
        updateDfeCheckBox();
    }

    private void updateDfeCheckBox() {
        this.dfeCheckBox.setEnabled(this.computersDfeSpinner.getSelectedItemId() != -1);
    }

    private void setAccountsAdapter(List<ContaCorrente> accounts) {
        SimpleSpinnerAdapter<ContaCorrente> adapter = new SimpleSpinnerAdapter<>(this, accounts);
        this.accountsSpinner.setAdapter(adapter);
    }

    private void setComputersAdapter(List<ComputadorDFE> computers) {
        // Inserts the entry from ComputadorDFE.createEmpty at the head of the caller's own list.
        // That list, later stored in the computers field, grows by one, and position 0 becomes
        // this entry.
        computers.add(0, ComputadorDFE.createEmpty());
        SimpleSpinnerAdapter<ComputadorDFE> adapter = new SimpleSpinnerAdapter<>(this, computers);
        this.computersDfeSpinner.setAdapter(adapter);
    }

    private void setPrintersAdapter(List<Impressora> printers) {
        SimpleSpinnerAdapter<Impressora> adapter = new SimpleSpinnerAdapter<>(this, printers);
        this.printersSpinner.setAdapter(adapter);
    }

    private void setSectorsAdapter(List<Setor> sectors) {
        SimpleSpinnerAdapter<Setor> adapter = new SimpleSpinnerAdapter<>(this, sectors);
        this.sectorsSpinner.setAdapter(adapter);
    }

    private void loadAccounts(Integer userId) {
        new LoadAccountsTask().execute(userId);
    }

    private void loadComputers() {
        new LoadComputersTask().execute();
    }

    private void loadPrinters(Integer profileId) {
        new LoadPrintersTask().execute(profileId);
    }

    private void loadSectors(Integer profileId) {
        new LoadSectorsTask().execute(profileId);
    }

    /**
     * These hooks do nothing here. Each is called after a successful load, once the spinner
     * adapter and the list field are set; PerfilEditActivity overrides them to select the saved
     * values.
     */
    protected void onSectorsLoaded() {}

    protected void onPrintersLoaded() {}

    protected void onAccountsLoaded() {}

    protected void onComputersLoaded() {}

    /**
     * Checks, in order, the name, the sectors, the printers, and the accounts only when cashier is
     * on. It stops at the first failure with a toast. The DFe computer is never required, and a
     * name made only of spaces fails because it is trimmed first.
     */
    protected boolean validateForm() {
        if (this.deviceNameInput.getText().toString().trim().isEmpty()) {
            this.deviceNameInput.setError("Nome do dispositivo é requerido");
            SSToast.toastErro("Nome do dispositivo é requerido", 2, this);
            return false;
        }

        // A null list means the last sectors load failed or came back empty.
        if (this.sectors == null || this.sectors.isEmpty()) {
            SSToast.toastErro("Setor é requerido", 2, this);
            return false;
        }

        if (this.printers == null || this.printers.isEmpty()) {
            SSToast.toastErro("Impressora é requerida", 2, this);
            return false;
        }

        if (this.cashierEnabled && (this.accounts == null || this.accounts.isEmpty())) {
            SSToast.toastErro("Conta Corrente é requerida", 2, this);
            return false;
        }

        return true;
    }

    protected Perfil buildPerfil() {
        // Re-reads the check box so the Perfil matches what is on screen.
        this.cashierEnabled = this.cashierCheckBox.isChecked();

        Perfil perfil = new Perfil();
        // The name is stored untrimmed, even though validation trimmed it.
        perfil.setNome(this.deviceNameInput.getText().toString());
        perfil.setUnidadeId(profileId);
        perfil.setSetor((Setor) this.sectorsSpinner.getSelectedItem());
        perfil.setImpressora((Impressora) this.printersSpinner.getSelectedItem());
        perfil.setCaixa(this.cashierEnabled);
        perfil.setVersao(AppVersionHelper.getVersionName(this));
        perfil.setUserId(String.valueOf(AppSettings.getUsuarioId(this)));

        // The account, computer and DFe flag are written only for a cashier; otherwise these
        // setters are never called.
        if (this.cashierEnabled) {
            perfil.setContaCorrente((ContaCorrente) this.accountsSpinner.getSelectedItem());
            // This is the same -1 test as in updateDfeCheckBox. With id -1, neither the computer
            // nor the DFe flag is written, even if the box is checked.
            if (this.computersDfeSpinner.getSelectedItemId() != -1) {
                perfil.setComputadorDFE((ComputadorDFE) this.computersDfeSpinner.getSelectedItem());
                perfil.setCupomFiscalEletronico(this.dfeCheckBox.isChecked());
            }
        }

        return perfil;
    }

    protected void submit() {
        if (!this.validateForm()) {
            return;
        }

        // saveProfile is private, so this always posts the profile through SaveProfileTask; a
        // subclass that needs a different request must override submit.
        this.saveProfile(this.buildPerfil());
    }
    //endregion

    private void saveProfile(Perfil perfil) {
        new SaveProfileTask().execute(perfil);
    }

    //region AsyncTask:  Tasks Assíncronas

    private class LoadSectorsTask extends AsyncTask<Integer, Void, List<Setor>> {
        private ProgressDialog progressDialog;
        /**
         * The error field is set in doInBackground and read in onPostExecute. It is what tells a
         * failure from an empty result, since both return an empty list.
         */
        private Exception error;

        @Override
        protected List<Setor> doInBackground(Integer... params) {
            try {
                Integer profileId = params[0];
                return RestaurantApi.getInstance().getSectors(profileId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving sectors from API.", e);
                error = e;
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<Setor> sectors) {
            try {
                if (this.error != null) {
                    SSAlertDialog.showErro(PerfilActivity.this, "Falha", "Falhou ao recuperar os setores.");
                    // On failure the spinner and field are cleared, so validateForm blocks saving
                    // until sectors load again.
                    sectorsSpinner.setAdapter(null);
                    PerfilActivity.this.sectors = null;
                } else if (sectors != null && !sectors.isEmpty()) {
                    PerfilActivity.this.setSectorsAdapter(sectors);
                    PerfilActivity.this.sectors = sectors;
                    // The hook runs after the field is set, so subclass selection code can walk
                    // the sectors list.
                    PerfilActivity.this.onSectorsLoaded();
                } else {
                    SSToast.toastErro("Não existe setores cadastradas.", 2, PerfilActivity.this);
                    sectorsSpinner.setAdapter(null);
                    PerfilActivity.this.sectors = null;
                }
            } finally {
                // The dialog is dismissed in finally, so it closes even if a branch throws.
                this.progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(PerfilActivity.this, null,
                    PerfilActivity.this.getString(R.string.waiting_load_data), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog cancels the task. A cancelled AsyncTask skips
                            // onPostExecute, so the spinner and the field keep their previous
                            // state.
                            LoadSectorsTask.this.cancel(true);
                        }
                    });
        }
    }

    private class SaveProfileTask extends AsyncTask<Perfil, Void, Perfil> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected Perfil doInBackground(Perfil... params) {
            try {
                Perfil perfil = params[0];
                return RestaurantApi.getInstance().createProfile(perfil);
            } catch (Exception e) {
                Log.e("SSResto", "Error while save Perfil using API.", e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Perfil perfil) {
            try {
                // A response counts as failed when the call threw, returned null, or came back
                // with a non-blank error message; the message shown follows that same order.
                if (this.error != null || perfil == null || (perfil.getErrorMessage() != null && !perfil.getErrorMessage().trim().isEmpty())) {
                    String message;
                    if (this.error != null) {
                        message = "Error ao tentar salvar Perfil.\n" + this.error.getMessage();
                    } else if (perfil == null) {
                        message = "Error ao tentar salvar Perfil(API).";
                    } else {
                        message = perfil.getErrorMessage();
                    }
                    SSAlertDialog.showErro(PerfilActivity.this, "Falha", message);
                } else {
                    SSToast.toastInfo("Operação realizada com sucesso.", 2, PerfilActivity.this);
                    // On success the saved profile is stored in settings and put back into the
                    // launching intent, which is returned with RESULT_OK before the screen closes.
                    AppSettings.setPerfil(PerfilActivity.this.getBaseContext(), perfil);

                    Intent data = getIntent();
                    data.putExtra(BundleKey.PERFIL.name(), perfil);
                    setResult(RESULT_OK, data);
                    supportFinishAfterTransition();
                }
            } finally {
                this.progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            // This dialog cannot be cancelled, so the request cannot be abandoned from it.
            this.progressDialog = ProgressDialog.show(PerfilActivity.this, null, "Aguarde, enviando dados...", true, false);
        }
    }

    private class LoadAccountsTask extends AsyncTask<Integer, Void, List<ContaCorrente>> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected List<ContaCorrente> doInBackground(Integer... params) {
            try {
                Integer userId = params[0];
                return RestaurantApi.getInstance().getCurrentAccounts(userId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving accounts from API.", e);
                error = e;
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<ContaCorrente> accounts) {
            try {
                // Unlike sectors and printers, a failed or empty accounts load leaves the spinner
                // and the accounts field as they were. validateForm then fails only if cashier is
                // on and no account list was ever loaded.
                if (this.error != null) {
                    SSAlertDialog.showErro(PerfilActivity.this, "Falha", "Falhou ao recuperar as contas corrente.");
                } else if (accounts != null && !accounts.isEmpty()) {
                    PerfilActivity.this.setAccountsAdapter(accounts);
                    PerfilActivity.this.accounts = accounts;
                    PerfilActivity.this.onAccountsLoaded();
                } else {
                    SSToast.toastErro("Não existe contas corrente cadastradas.", 2, PerfilActivity.this);
                }
            } finally {
                this.progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(PerfilActivity.this, null,
                    PerfilActivity.this.getString(R.string.waiting_load_data), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LoadAccountsTask.this.cancel(true);
                        }
                    });
        }
    }

    private class LoadComputersTask extends AsyncTask<Void, Void, List<ComputadorDFE>> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected List<ComputadorDFE> doInBackground(Void... params) {
            try {
                return RestaurantApi.getInstance().getDfeComputers();
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving computer DFe from API.", e);
                error = e;
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<ComputadorDFE> computers) {
            try {
                // As with accounts, a failed or empty load leaves the computer spinner and the
                // computers field unchanged.
                if (this.error != null) {
                    SSAlertDialog.showErro(PerfilActivity.this, "Falha", "Falhou ao recuperar os computadores DFe.");
                } else if (computers != null && !computers.isEmpty()) {
                    // setComputersAdapter adds its entry to this same list before it is stored, so
                    // computers ends up one longer than the API result.
                    PerfilActivity.this.setComputersAdapter(computers);
                    PerfilActivity.this.computers = computers;
                    PerfilActivity.this.onComputersLoaded();
                } else {
                    SSToast.toastErro("Não existe computadores DFe cadastradas.", 2, PerfilActivity.this);
                }
            } finally {
                this.progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(PerfilActivity.this, null,
                    PerfilActivity.this.getString(R.string.waiting_load_data), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LoadComputersTask.this.cancel(true);
                        }
                    });
        }
    }

    private class LoadPrintersTask extends AsyncTask<Integer, Void, List<Impressora>> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected List<Impressora> doInBackground(Integer... params) {
            try {
                Integer profileId = params[0];
                return RestaurantApi.getInstance().getPrinters(profileId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving sectors from API.", e);
                error = e;
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<Impressora> printers) {
            try {
                if (this.error != null) {
                    SSAlertDialog.showErro(PerfilActivity.this, "Falha", "Falhou ao recuperar as impressoras.");
                    // As with sectors, a failed or empty printer load leaves printers null, which
                    // blocks validation.
                    printersSpinner.setAdapter(null);
                    PerfilActivity.this.printers = null;
                } else if (printers != null && !printers.isEmpty()) {
                    PerfilActivity.this.setPrintersAdapter(printers);
                    PerfilActivity.this.printers = printers;
                    PerfilActivity.this.onPrintersLoaded();
                } else {
                    SSToast.toastErro("Não existe impressoras cadastradas.", 2, PerfilActivity.this);
                    printersSpinner.setAdapter(null);
                    PerfilActivity.this.printers = null;
                }
            } finally {
                this.progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(PerfilActivity.this, null,
                    PerfilActivity.this.getString(R.string.waiting_load_data), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LoadPrintersTask.this.cancel(true);
                        }
                    });
        }
    }

    //endregion
}
