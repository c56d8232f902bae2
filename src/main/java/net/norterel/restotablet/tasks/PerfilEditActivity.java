/*
 * Edits an existing Perfil passed in the launching intent, reusing the form, loaders and
 * validation of PerfilActivity. fillViews puts the saved name and cashier flag on screen. As each
 * list finishes loading, its on...Loaded hook selects the saved sector, printer, account or DFe
 * computer by id. Submitting builds the Perfil with the DFe flag forced off when it cannot apply
 * and sends it through EditProfileTask, which on success stores it in settings and returns it as
 * the activity result.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.support.AppSettings;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.ComputadorDFE;
import net.norterel.restotablet.mvc.model.ContaCorrente;
import net.norterel.restotablet.mvc.model.Impressora;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.Setor;

import app.api.RestaurantApi;

public class PerfilEditActivity extends PerfilActivity {
    /**
     * The profile being edited; its ids decide which entries are selected after each load.
     */
    private Perfil profile;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // The launching intent must carry a Perfil under the PERFIL key, or fillViews() throws on
        // the null profile.
        this.profile = (Perfil) getIntent().getSerializableExtra(BundleKey.PERFIL.name());
    }

    @Override
    protected void fillViews() {
        super.fillViews();
        this.deviceNameInput.setText(this.profile.getNome());
        this.profile.setSetor((Setor) this.sectorsSpinner.getSelectedItem());
        // The field is set directly as well as through the box, because setChecked fires
        // cashierListener only when the state changes and the listener is attached; the load hooks
        // below read this field.
        this.cashierEnabled = profile.isCaixa();
        this.cashierCheckBox.setChecked(cashierEnabled);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Shows the Up arrow, which onOptionsItemSelected turns into closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Perfil buildPerfil() {
        Perfil perfil = super.buildPerfil();
        // Forces the DFe flag to false in the cases where the base method skipped it, so a profile
        // that is no longer a cashier, or has no computer selected, is saved with the flag off.
        if (!cashierEnabled || this.computersDfeSpinner.getSelectedItemId() == -1) {
            perfil.setCupomFiscalEletronico(false);
        }
        return perfil;
    }

    @Override
    protected boolean canGoBack() {
        // Lets back close the screen instead of showing the base class's error toast.
        return true;
    }

    @Override
    protected void onAccountsLoaded() {
        super.onAccountsLoaded();
        // An account is preselected only for a cashier; its id arrives as a String and is parsed
        // in selectAccount.
        if (cashierEnabled) {
            this.selectAccount(profile.getContaCorrenteId());
        }
    }

    @Override
    protected void onComputersLoaded() {
        super.onComputersLoaded();
        // Example: with cashier on and saved computer id "12", the entry whose id is 12 is
        // selected and the saved DFe flag restored. With cashier off or a blank id, the selection
        // is left as the adapter set it.
        if (!cashierEnabled || this.profile.getComputadorDFEId() == null || this.profile.getComputadorDFEId().trim().isEmpty()) {
            return;
        }
        this.selectComputer(profile.getComputadorDFEId());
        this.dfeCheckBox.setChecked(profile.getCupomFiscalEletronico());
    }

    @Override
    protected void onPrintersLoaded() {
        super.onPrintersLoaded();
        this.selectPrinter(profile.getImpressoraId());
    }

    @Override
    protected void onSectorsLoaded() {
        super.onSectorsLoaded();
        this.selectSector(profile.getSetorId());
    }

    @Override
    protected void submit() {
        if (!this.validateForm()) {
            return;
        }

        // Same steps as the base submit, but it reaches this class's private saveProfile and so
        // EditProfileTask. The base submit would call the base saveProfile and post through
        // createProfile instead.
        this.saveProfile(this.buildPerfil());
    }

    //region selectComputer(), selectAccount()

    private void selectComputer(String comuputerId) {
        if (comuputerId == null || comuputerId.trim().isEmpty()) {
            return;
        }

        // Selecting saved computer in computer list.
        Integer id = Integer.parseInt(comuputerId);
        // i counts positions in computers, which includes the entry inserted at index 0, so it
        // matches the spinner position. For example, [inserted entry, id 7, id 9] with "9" selects
        // position 2.
        int i = 0;
        for (ComputadorDFE computer : this.computers) {
            if (id.equals(computer.getId())) {
                this.computersDfeSpinner.setSelection(i, true);
                break;
            }
            i++;
        }
    }

    private void selectAccount(String accountId) {
        if (accountId == null || accountId.trim().isEmpty()) {
            return;
        }

        // Selecting saved account in account list.
        Integer id = Integer.parseInt(accountId);
        int i = 0;
        for (ContaCorrente account : this.accounts) {
            if (id.equals(account.getId())) {
                this.accountsSpinner.setSelection(i);
                break;
            }
            i++;
        }
    }
    //endregion

    private void saveProfile(Perfil perfil) {
        new EditProfileTask().execute(perfil);
    }

    /**
     * The parameter receives profile.getImpressoraId(); a null id leaves the spinner's current
     * selection.
     */
    private void selectPrinter(Integer profileId) {
        if (profileId == null) {
            return;
        }

        // Selecting saved printer in printer list.
        int i = 0;
        // The loop stops at the first matching id; if nothing matches, the selection stays
        // unchanged.
        for (Impressora printer : this.printers) {
            if (profileId.equals(printer.getId())) {
                this.printersSpinner.setSelection(i);
                break;
            }
            i++;
        }
    }

    private void selectSector(Integer sectorId) {
        if (sectorId == null) {
            return;
        }

        // Selecting saved sector in sector list.
        int i = 0;
        for (Setor sector : this.sectors) {
            if (sectorId.equals(sector.getId())) {
                this.sectorsSpinner.setSelection(i);
                break;
            }
            i++;
        }
    }

    /**
     * Same flow as SaveProfileTask, but it calls editProfile and uses edit wording in its error
     * messages.
     */
    private class EditProfileTask extends AsyncTask<Perfil, Void, Perfil> {
        private ProgressDialog progressDialog;
        private Exception error;

        @Override
        protected Perfil doInBackground(Perfil... params) {
            try {
                Perfil perfil = params[0];
                return RestaurantApi.getInstance().editProfile(perfil);
            } catch (Exception e) {
                Log.e("SSResto", "Error while edit Perfil using API.", e);
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Perfil perfil) {
            try {
                if (this.error != null || perfil == null || (perfil.getErrorMessage() != null && !perfil.getErrorMessage().trim().isEmpty())) {
                    String message;
                    if (this.error != null) {
                        message = "Error ao tentar editar Perfil.\n" + this.error.getMessage();
                    } else if (perfil == null) {
                        message = "Error ao tentar editar Perfil(API).";
                    } else {
                        message = perfil.getErrorMessage();
                    }
                    SSAlertDialog.showErro(PerfilEditActivity.this, "Falha", message);
                } else {
                    SSToast.toastInfo("Operação realizada com sucesso.", 2, PerfilEditActivity.this);
                    AppSettings.setPerfil(PerfilEditActivity.this.getBaseContext(), perfil);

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
            this.progressDialog = ProgressDialog.show(PerfilEditActivity.this, null, "Aguarde, enviando dados...", true, false);
        }
    }
}
