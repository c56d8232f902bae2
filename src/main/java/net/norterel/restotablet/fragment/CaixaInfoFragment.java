/*
 * Shows cashier details for a profile and lets the user pick a target current account and a work
 * shift, whose selections are later copied into a Caixa. The profile, cashier status and close
 * flag are read from the arguments during creation. Then onLoadData starts two AsyncTasks that
 * fetch shifts and accounts through CaixaBusiness off the main thread, and each task fills its
 * spinner when it finishes. The account spinner listener rejects the profile's own account, and
 * the next menu action hands control to the tab listener registered by the hosting activity.
 */
package net.norterel.restotablet.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.business.CaixaBusiness;
import net.norterel.restotablet.fragment.helper.FragmentBuilder;
import net.norterel.restotablet.fragment.helper.FragmentHelper;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.ContaCorrente;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.TurnoCorrente;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;
import order.adapters.SimpleSpinnerAdapter;
import net.norterel.restotablet.utils.ConfiguracoesUtils;

/**
 * Fragment que contem informaçoes do caixa.
 */
public class CaixaInfoFragment extends GenericFragment {

    private Spinner spinnerAccountsTarget;
    private Spinner spinnerWorkShifts;
    private TextView labelAccountTarget;
    private TextView labelOpenedDateTime;
    private TextView labelSessionId;
    private LinearLayout containerOpenedDateTime;
    private LinearLayout containerSessionId;
    private TextView labelPerfilAccount;
    /**
     * Assigned in onLoadData before the work-shift task starts, which takes it as its only
     * parameter.
     */
    private Integer userId;
    /**
     * When true, fill relabels the target account and shows the session id and opening time.
     */
    private boolean hasCloseCashier;

    private CaixaStatus caixaStatus;
    private Perfil perfil;
    /**
     * Set by addTabListener; while null the next action does nothing.
     */
    private AbstractCaixaActivity.CaixaTabListener tabListener;

    // Target account must differ from the profile's own account
    private final AdapterView.OnItemSelectedListener onAccountTargertSelectedListener = new AdapterView
            .OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Requires the profile's account id to be a numeric string. Picking an entry whose id
            // equals it, e.g. profile account 12 and item id 12, shows a warning and moves back to
            // position 0, the empty placeholder that populateSpinnerAccountsTarget inserts.
            if (Long.parseLong(perfil.getContaCorrenteId()) == id) {
                SSToast.toastAtencao("Conta corrente não podem ser iguais.\nSelecione uma " +
                        "diferente !", 3, getActivity());
                spinnerAccountsTarget.setSelection(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Registers this class on the builder and lets FragmentHelper build the instance; the result
     * is cast back, so the builder must yield a CaixaInfoFragment.
     */
    public static CaixaInfoFragment create(@NonNull FragmentBuilder builder) {
        builder.addClazz(CaixaInfoFragment.class);
        return (CaixaInfoFragment) FragmentHelper.instantiate(builder);
    }

    /**
     * Starts from a new builder for the given context.
     */
    public static CaixaInfoFragment create(@NonNull Context ctx) {
        return create(new FragmentBuilder(ctx));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, before onCreateView, because GenericFragment inflates whatever layout
        // id is stored at that point.
        setResourceId(R.layout.fragment_caixa_info);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.caixa_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        switch (item.getItemId()) {
            case R.id.actionNext:
                goPaymentMethods();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    private void goPaymentMethods() {
        // With no listener the menu item is still reported as handled, but nothing happens.
        if (tabListener == null)
            return;
        tabListener.goPaymentMethodsTab();
    }

    @Override
    protected void injectResourcesMembers(View view) {
        super.injectResourcesMembers(view);

        spinnerAccountsTarget = (Spinner) view.findViewById(R.id.spinnerAccountsTarget);
        spinnerWorkShifts = (Spinner) view.findViewById(R.id.spinnerWorkShifts);
        labelAccountTarget = (TextView) view.findViewById(R.id.labelAccountTarget);
        labelSessionId = (TextView) view.findViewById(R.id.labelSessionId);
        containerSessionId = (LinearLayout) view.findViewById(R.id.containerSessionId);
        labelOpenedDateTime = (TextView) view.findViewById(R.id.labelOpenedDateTime);
        containerOpenedDateTime = (LinearLayout) view.findViewById(R.id.containerOpenedDateTime);
        labelPerfilAccount = (TextView) view.findViewById(R.id.labelPerfilAccount);
    }

    @Override
    protected void extractArgumentsFromBundle() {
        Bundle bundle = getArguments();
        // Runs from GenericFragment.onCreate, so perfil and caixaStatus are ready for fill; a
        // missing HAS_CLOSE_CASHIER entry reads as false through Bundle.getBoolean's default.
        perfil = (Perfil) bundle.getSerializable(BundleKey.PERFIL.name());
        caixaStatus = (CaixaStatus) bundle.getSerializable(BundleKey.CAIXA_STATUS.name());
        hasCloseCashier = bundle.getBoolean(BundleKey.HAS_CLOSE_CASHIER.name());
    }

    @Override
    protected void onLoadData() {
        userId = ConfiguracoesUtils.getConfig_UsuarioID(getContext());
        // Order matters: userId must be assigned before retrieveWorkShifts passes it to its task.
        // The tasks are only started here, and the spinners are filled later as each one finishes.
        retrieveWorkShifts();
        retrieveAccounts();
    }

    @Override
    protected void setViewListeners() {
        spinnerAccountsTarget.setOnItemSelectedListener(onAccountTargertSelectedListener);
    }

    @Override
    protected void fill() {
        labelPerfilAccount.setText(getString(R.string.perfil_account, perfil.getContaCorrenteNome()));

        // Without the close flag the session and opening-time containers keep the visibility the
        // layout gives them.
        if (hasCloseCashier) {
            labelAccountTarget.setText("Conta Corrente Destino:");

            containerOpenedDateTime.setVisibility(View.VISIBLE);
            containerSessionId.setVisibility(View.VISIBLE);
            labelSessionId.setText(getString(R.string.cashier_session_id, caixaStatus.getSessaoId()));
            labelOpenedDateTime.setText(getString(R.string.opened_datetime_cashier, caixaStatus.getDataHoraAbertura()));
        }
    }

    private void retrieveAccounts() {
        // Reads the user id from configuration again instead of using the userId field.
        new RetrieveAccountsTask().execute(ConfiguracoesUtils.getConfig_UsuarioID(getContext()));
    }

    private void populateSpinnerAccountsTarget(List<ContaCorrente> contas) {
        // Inserts a placeholder at index 0 so the spinner can start with no choice and the
        // listener has a position to reset to. This changes the list the task returned, and it is
        // reached only for a non-empty result, never for the immutable empty list used on error.
        contas.add(0, ContaCorrente.createEmpty());
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getContext(), contas);
        spinnerAccountsTarget.setAdapter(adapter);
    }

    private class RetrieveAccountsTask extends AsyncTask<Integer, Void, List<ContaCorrente>> {
        private ProgressDialog progress;
        private Exception error;

        @Override
        protected void onPreExecute() {
            // An indeterminate, non-cancelable dialog that stays on screen until onPostExecute
            // dismisses it.
            progress = ProgressDialog.show(getContext(), null, getString(R.string.waiting_load_data),
                    true, false);
        }

        @Override
        protected List<ContaCorrente> doInBackground(Integer... params) {
            List<ContaCorrente> toReturn;
            try {
                Integer userId = params[0];
                toReturn = CaixaBusiness.getInstance().retrieveAccounts(userId);
            } catch (Exception ex) {
                Log.e("SSResto", "Error while retrieving accounts from API.", ex);
                // The failure is recorded, not thrown, so onPostExecute on the main thread can
                // show an error dialog; the empty list returned with it is never displayed.
                error = ex;
                toReturn = Collections.emptyList();
            }
            return toReturn;
        }

        @Override
        protected void onPostExecute(List<ContaCorrente> contas) {
            try {
                // The error is checked first, so a failed call shows the error dialog and not the
                // no-accounts warning.
                if (error != null) {
                    SSAlertDialog.showErro(getContext(), "Falha", "Falhou ao recuperar as contas corrente.");
                } else if (contas == null || contas.isEmpty()) {
                    SSToast.toastAtencao("Não existe contas corrente cadastradas.", 3,
                            getActivity());
                } else {
                    populateSpinnerAccountsTarget(contas);
                }
            } finally {
                // Placed in finally so the dialog closes even if showing the result throws.
                progress.dismiss();
                progress = null;
            }
        }
    }

    private void retrieveWorkShifts() {
        new RetrieveWorkShiftsTask().execute(userId);
    }

    private void populateSpinnerWorkShifts(TurnoCorrente turnoCorrente) {
        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getContext(), turnoCorrente.getTurnos());
        spinnerWorkShifts.setAdapter(adapter);

        // indexOf relies on equals between the current shift and the list entries; for shifts [A,
        // B, C] with B current, position 1 is selected.
        int selectionIndex = turnoCorrente.getTurnos().indexOf(turnoCorrente.getTurnoCorrente());
        spinnerWorkShifts.setSelection(selectionIndex);
    }

    public void addTabListener(@NonNull AbstractCaixaActivity.CaixaTabListener listener) {
        this.tabListener = listener;
    }

    public void populeWithFormData(@NonNull Caixa caixa) {
        // Stores the spinners' selected item ids, as supplied by SimpleSpinnerAdapter, as strings.
        // It should be called only after both tasks have filled their spinners, because the values
        // come straight from the current selections.
        caixa.setContaCorrenteId(String.valueOf(spinnerAccountsTarget.getSelectedItemId()));
        caixa.setTurnoId(String.valueOf(spinnerWorkShifts.getSelectedItemId()));
    }

    private class RetrieveWorkShiftsTask extends AsyncTask<Integer, Void, TurnoCorrente> {
        private ProgressDialog progress;
        private Exception error;

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(getContext(), null, getString(R.string.waiting_load_data),
                    true, false);
        }

        @Override
        protected TurnoCorrente doInBackground(Integer... params) {
            TurnoCorrente toReturn;
            try {
                Integer userId = params[0];
                toReturn = CaixaBusiness.getInstance().retrieveWorkShifts(userId);
            } catch (Exception ex) {
                Log.e("SSResto", "Error while retrieving work shifts from API.", ex);
                // The error field, not the null result alone, tells onPostExecute that the call
                // failed rather than that no shift exists.
                error = ex;
                toReturn = null;
            }
            return toReturn;
        }

        @Override
        protected void onPostExecute(TurnoCorrente turnoCorrente) {
            try {
                if (error != null) {
                    SSAlertDialog.showErro(getContext(), "Falha", "Falhou ao recuperar os turnos.");
                } else if (turnoCorrente == null) {
                    SSToast.toastAtencao("Não existe turnos cadastrados.", 3, getActivity());
                } else {
                    populateSpinnerWorkShifts(turnoCorrente);
                }
            } finally {
                // Same cleanup as the accounts task: the dialog is always dismissed and its
                // reference dropped.
                progress.dismiss();
                progress = null;
            }
        }
    }
}
