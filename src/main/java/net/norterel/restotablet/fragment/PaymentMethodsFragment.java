/*
 * Second page of the cashier form. It loads the stored user's payment methods in the background
 * and lists them, then lets the user submit. Arguments supply the profile and the close flag; the
 * flag only changes the title of the done action. The done action calls the host listener. The
 * host builds the Caixa and reads the methods back through getSelectedPaymentMethods. Loading
 * shows an inline progress bar rather than a dialog.
 */
package net.norterel.restotablet.fragment;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.api.RestaurantApi;
import app.support.AppSettings;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.fragment.adapter.CaixaFormaPagamentoRecyclerViewAdapter;
import net.norterel.restotablet.fragment.helper.FragmentBuilder;
import net.norterel.restotablet.fragment.helper.FragmentHelper;

public class PaymentMethodsFragment extends GenericFragment {
    protected RecyclerView paymentMethodsList;
    protected ProgressBar loadingProgress;
    private Perfil perfil;
    private boolean hasCloseCashier;
    private BaseCaixaActivity.CashierNavigationListener navigationListener;

    /**
     * Records this class on the builder before FragmentHelper creates the fragment; the cast
     * expects that class back.
     */
    public static PaymentMethodsFragment newInstance(FragmentBuilder argsBuilder) {
        argsBuilder.addClazz(PaymentMethodsFragment.class);

        return (PaymentMethodsFragment) FragmentHelper.instantiate(argsBuilder);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResourceId(R.layout.fragment_caixa_forma_pagamento);
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.caixa_forma_pagamento, menu);

        // Title is "Fechar" when closing and "Abrir" otherwise.
        menu.findItem(R.id.actionCashierDone).setTitle(hasCloseCashier ? "Fechar" : "Abrir");
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();

        if ( id == R.id.actionCashierDone ) {
            onDoneClicked();

            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void onDoneClicked() {
        // Does nothing until setNavigationListener has been called.
        if ( navigationListener == null ) {
            return;
        }

        navigationListener.submitCashier();
    }

    @Override
    protected void extractArgumentsFromBundle() {
        final Bundle fragmentArguments = getArguments();

        perfil = (Perfil) fragmentArguments.getSerializable(BundleKey.PERFIL.name());
        // A missing flag reads as false, so the title shows "Abrir".
        hasCloseCashier = fragmentArguments.getBoolean(BundleKey.HAS_CLOSE_CASHIER.name());
    }

    @Override
    protected void injectResourcesMembers( View view) {
        super.injectResourcesMembers(view);

        paymentMethodsList = (RecyclerView) view.findViewById(R.id.list);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBarLoadPaymentMethods);
    }

    @Override
    protected void onLoadData() {
        loadPaymentMethods();
    }

    private void showPaymentMethods( List<FormaPagamento> paymentMethods) {
        CaixaFormaPagamentoRecyclerViewAdapter adapter = new CaixaFormaPagamentoRecyclerViewAdapter(paymentMethods);

        paymentMethodsList.setAdapter(adapter);
    }

    private void loadPaymentMethods() {
        new LoadPaymentMethodsTask().execute(AppSettings.getUsuarioId(requireContext()));
    }

    public void setNavigationListener( BaseCaixaActivity.CashierNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Delegates to the current adapter. The result is empty when nothing has loaded yet or when
     * the adapter was cleared after an empty response.
     */
    public List<FormaPagamento> getSelectedPaymentMethods() {
        CaixaFormaPagamentoRecyclerViewAdapter currentAdapter = (CaixaFormaPagamentoRecyclerViewAdapter) paymentMethodsList.getAdapter();

        if ( currentAdapter == null ) {
            return Collections.emptyList();
        } else {
            return currentAdapter.getPaymentMethods();
        }
    }

    private class LoadPaymentMethodsTask extends AsyncTask<Integer, Void, List<FormaPagamento>> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
         */
        private Exception exception;

        /**
         * Hides the bar and removes it from the layout with GONE.
         */
        private void hideProgress() {
            loadingProgress.clearAnimation();
            loadingProgress.setVisibility(View.GONE);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void showProgress() {
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.animate();
        }

        @Override
        protected List<FormaPagamento> doInBackground( Integer... params) {
            try {
                Integer userId = params[0];

                return RestaurantApi.getInstance().getPaymentMethods(userId);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving payment types from API.", e);

                exception = e;
            }

            // Failure also returns an empty list, so the exception field is what separates an
            // error from having no methods.
            return Collections.emptyList();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute( List<FormaPagamento> result) {
            try {
                // The user may have left the screen while the methods loaded.
                if ( !isAdded() ) return;
                if ( exception != null ) {
                    SSAlertDialog.showErro(requireContext(), "Falha", "Falhou ao recuperar as formas de pagamento.");
                } else if ( result == null || result.isEmpty() ) {
                    SSToast.toastAtencao("Não existe formas de pagamento cadastradas.", 2, getActivity());

                    // Removes any earlier adapter, so a later submit sends an empty method list.
                    paymentMethodsList.setAdapter(null);
                } else {
                    showPaymentMethods(result);
                }
            } finally {
                // Runs on every path, including after the fragment has detached.
                hideProgress();
            }
        }
    }
}
