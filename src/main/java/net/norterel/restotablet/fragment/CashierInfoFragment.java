/*
 * First page of the cashier form. The user picks a target current account and a work shift; when
 * closing, the page also shows the session id and opening time. Arguments supply the profile, the
 * current status and the close flag. onLoadData starts two background tasks, each with its own
 * blocking progress dialog, that fetch the shifts and the accounts for the stored user and fill
 * the spinners. Choosing the profile's own account resets the account spinner to the empty entry
 * at position 0. The Next menu item asks the host listener to show the payment page, and
 * fillCashier later copies both spinner selections into the Caixa being submitted.
 */
package net.norterel.restotablet.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import order.adapters.SimpleSpinnerAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.api.RestaurantApi;
import app.support.AppSettings;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.ContaCorrente;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.TurnoCorrente;
import net.norterel.restotablet.fragment.helper.FragmentBuilder;
import net.norterel.restotablet.fragment.helper.FragmentHelper;

public class CashierInfoFragment extends GenericFragment {
    private Spinner accountsSpinner;
    private Spinner workShiftsSpinner;
    private TextView accountTargetLabel;
    private LinearLayout sessionIdContainer;
    private TextView sessionIdLabel;
    private LinearLayout openedDateTimeContainer;
    private TextView openedDateTimeLabel;
    private TextView perfilAccountLabel;
    private CaixaStatus caixaStatus;
    private Perfil perfil;
    private boolean hasCloseCashier;
    /**
     * Set in onLoadData and used only for the shift request; the account request reads settings
     * again.
     */
    private Integer userId;
    private BaseCaixaActivity.CashierNavigationListener navigationListener;
    private final AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
            // The profile's account id is parsed as a long and compared with the chosen row's id.
            // For example, a profile account of "7" and a chosen item with id 7 triggers the
            // reset. A non-numeric profile id makes parseLong throw.
            long perfilAccountId = Long.parseLong(perfil.getContaCorrenteId());

            if ( perfilAccountId == id ) {
                SSToast.toastAtencao("Conta corrente não podem ser iguais.\nSelecione uma diferente !", 3, getActivity());

                // Position 0 holds the empty entry inserted by showAccounts, so this clears the
                // choice.
                accountsSpinner.setSelection(0);
            }
        }


        @Override public void onNothingSelected( AdapterView<?> parent) {}
    };

    /**
     * Records this class on the builder before FragmentHelper creates the fragment; the cast
     * expects an instance of the recorded class back.
     */
    public static CashierInfoFragment newInstance(FragmentBuilder argsBuilder) {
        argsBuilder.addClazz(CashierInfoFragment.class);

        return (CashierInfoFragment) FragmentHelper.instantiate(argsBuilder);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResourceId(R.layout.fragment_caixa_info);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the Next action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.caixa_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();

        if ( id == R.id.actionNext ) {
            onNextClicked();

            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void onNextClicked() {
        // Does nothing until setNavigationListener has been called.
        if ( navigationListener == null ) {
            return;
        }

        navigationListener.showPaymentPage();
    }

    @Override
    protected void extractArgumentsFromBundle() {
        final Bundle fragmentArguments = getArguments();

        perfil = (Perfil) fragmentArguments.getSerializable(BundleKey.PERFIL.name());
        caixaStatus = (CaixaStatus) fragmentArguments.getSerializable(BundleKey.CAIXA_STATUS.name());
        // A missing flag reads as false, which keeps the opening layout.
        hasCloseCashier = fragmentArguments.getBoolean(BundleKey.HAS_CLOSE_CASHIER.name());
    }

    @Override
    protected void fill() {
        perfilAccountLabel.setText(getString(R.string.perfil_account, perfil.getContaCorrenteNome()));

        // Closing relabels the account as the destination and reveals the session id and opening
        // time, both read from caixaStatus, which must then be non-null.
        if ( hasCloseCashier ) {
            accountTargetLabel.setText("Conta Corrente Destino:");

            openedDateTimeContainer.setVisibility(View.VISIBLE);
            sessionIdContainer.setVisibility(View.VISIBLE);

            sessionIdLabel.setText(getString(R.string.cashier_session_id, caixaStatus.getSessaoId()));
            openedDateTimeLabel.setText(getString(R.string.opened_datetime_cashier, caixaStatus.getDataHoraAbertura()));
        }
    }

    @Override
    protected void injectResourcesMembers( View view) {
        super.injectResourcesMembers(view);

        accountsSpinner = (Spinner) view.findViewById(R.id.spinnerAccountsTarget);
        workShiftsSpinner = (Spinner) view.findViewById(R.id.spinnerWorkShifts);
        accountTargetLabel = (TextView) view.findViewById(R.id.labelAccountTarget);
        sessionIdLabel = (TextView) view.findViewById(R.id.labelSessionId);
        sessionIdContainer = (LinearLayout) view.findViewById(R.id.containerSessionId);
        openedDateTimeLabel = (TextView) view.findViewById(R.id.labelOpenedDateTime);
        openedDateTimeContainer = (LinearLayout) view.findViewById(R.id.containerOpenedDateTime);
        perfilAccountLabel = (TextView) view.findViewById(R.id.labelPerfilAccount);
    }

    @Override
    protected void onLoadData() {
        // Must be set before loadWorkShifts, which passes this field to its task.
        userId = AppSettings.getUsuarioId(requireContext());

        // Both tasks are started here, each showing its own progress dialog.
        loadWorkShifts();
        loadAccounts();
    }

    @Override
    protected void setViewListeners() {
        accountsSpinner.setOnItemSelectedListener(accountSelectedListener);
    }

    private void showAccounts( List<ContaCorrente> accounts) {
        // Changes the list it is given, putting an empty entry at position 0. The spinner starts
        // on that entry, and the selection listener uses it as its reset target.
        accounts.add(0, ContaCorrente.createEmpty());

        SimpleSpinnerAdapter<ContaCorrente> adapter = new SimpleSpinnerAdapter<>(requireContext(), accounts);

        accountsSpinner.setAdapter(adapter);
    }

    private void showWorkShifts( TurnoCorrente shift) {
        SimpleSpinnerAdapter<?> adapter = new SimpleSpinnerAdapter<>(requireContext(), shift.getTurnos());

        workShiftsSpinner.setAdapter(adapter);

        // indexOf matches the current shift against the list by equals to preselect it.
        int selectedPosition = shift.getTurnos().indexOf(shift.getTurnoCorrente());

        workShiftsSpinner.setSelection(selectedPosition);
    }

    private void loadAccounts() {
        // Reads the user id from settings directly instead of using the userId field; both come
        // from the same setting.
        new LoadAccountsTask().execute(AppSettings.getUsuarioId(requireContext()));
    }

    private void loadWorkShifts() {
        new LoadWorkShiftsTask().execute(userId);
    }

    public void setNavigationListener( BaseCaixaActivity.CashierNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void fillCashier( Caixa cashier) {
        // Stores the ids the adapter reports for the selected rows as strings. With no selection,
        // AdapterView reports INVALID_ROW_ID, which is stored as the string of Long.MIN_VALUE.
        cashier.setContaCorrenteId(String.valueOf(accountsSpinner.getSelectedItemId()));
        cashier.setTurnoId(String.valueOf(workShiftsSpinner.getSelectedItemId()));
    }

    private class LoadAccountsTask extends AsyncTask<Integer, Void, List<ContaCorrente>> {
        private ProgressDialog progressDialog;
        /**
         * Written in doInBackground and checked first in onPostExecute.
         */
        private Exception exception;

        @Override
        protected List<ContaCorrente> doInBackground( Integer... params) {
            try {
                Integer userId = params[0];

                return RestaurantApi.getInstance().getCurrentAccounts(userId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving accounts from API.", e);

                exception = e;
            }

            // Failure also returns an empty list, so only the exception field tells an error apart
            // from having no accounts.
            return Collections.emptyList();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(requireContext(), null, getString(R.string.waiting_load_data), true, false);
        }

        @Override
        protected void onPostExecute( List<ContaCorrente> result) {
            try {
                // The user may have left the screen while the accounts loaded.
                if ( !isAdded() ) return;
                if ( exception != null ) {
                    SSAlertDialog.showErro(requireContext(), "Falha", "Falhou ao recuperar as contas corrente.");
                } else if ( result == null || result.isEmpty() ) {
                    SSToast.toastAtencao("Não existe contas corrente cadastradas.", 3, getActivity());
                } else {
                    showAccounts(result);
                }
            } finally {
                // finally runs even after the early return, so the dialog closes whether or not
                // the fragment is still attached.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private class LoadWorkShiftsTask extends AsyncTask<Integer, Void, TurnoCorrente> {
        private ProgressDialog progressDialog;
        private Exception exception;

        @Override
        protected TurnoCorrente doInBackground( Integer... params) {
            try {
                Integer userId = params[0];

                // One response object carries both the shift list and the current shift.
                return RestaurantApi.getInstance().getActiveShift(userId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving work shifts from API.", e);

                exception = e;
            }

            // A null return is told apart from an empty answer by the exception field.
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(requireContext(), null, getString(R.string.waiting_load_data), true, false);
        }

        @Override
        protected void onPostExecute( TurnoCorrente result) {
            try {
                // The user may have left the screen while the shifts loaded.
                if ( !isAdded() ) return;
                if ( exception != null ) {
                    SSAlertDialog.showErro(requireContext(), "Falha", "Falhou ao recuperar os turnos.");
                } else if ( result == null ) {
                    SSToast.toastAtencao("Não existe turnos cadastrados.", 3, getActivity());
                } else {
                    showWorkShifts(result);
                }
            } finally {
                // Dismissed here for every path, including the detached early return.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
