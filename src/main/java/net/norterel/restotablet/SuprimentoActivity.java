/*
 * Suprimento screen that, on creation, loads the user's current accounts and payment methods from
 * RestaurantApi in two background tasks and fills three spinners on the UI thread. Any API
 * exception is caught, stored in the task and shown as an alert instead of filling spinners. Both
 * account spinners share one adapter. Unlike the sangria flow, the destination is locked to the
 * account from the Perfil received in the intent, while the origin and payment method stay
 * selectable.
 */
package net.norterel.restotablet;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.api.RestaurantApi;
import app.support.AppSettings;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import order.adapters.SimpleSpinnerAdapter;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.ContaCorrente;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.Perfil;

import net.norterel.restotablet.parent.SSActivity;

public class SuprimentoActivity extends SSActivity {

    private Toolbar toolbar;
    private Perfil profile;
    private Spinner originSpinner;
    private Spinner destinationSpinner;
    private Spinner paymentMethodSpinner;

    @Override
    protected void configureToolbar() {
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suprimento);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Suprimento");

        originSpinner = (Spinner) findViewById(R.id.conta_origem);
        destinationSpinner = (Spinner) findViewById(R.id.conta_destino);
        paymentMethodSpinner = (Spinner) findViewById(R.id.forma_pagamento);

        // The intent must carry a Perfil under the PERFIL key, because populateAccounts reads its
        // account id without a null check.
        profile = (Perfil) this.getIntent().getSerializableExtra(BundleKey.PERFIL.name());

        // With AsyncTask.execute on the default serial executor, the accounts fetch runs before
        // the payment methods fetch.
        loadAccounts();
        loadPaymentTypes();
    }

    private void populatePaymentTypes(List<FormaPagamento> list) {
        // The id-0 blank entry at position 0 is what the spinner shows initially. It is inserted
        // into the API's list itself.
        list.add(0, FormaPagamento.create(0, ""));
        SimpleSpinnerAdapter<FormaPagamento> paymentMethodAdapter = new SimpleSpinnerAdapter(this, list);
        paymentMethodSpinner.setAdapter(paymentMethodAdapter);
    }

    private void populateAccounts(List<ContaCorrente> list) {
        // Displays the profile's account id text in a short toast before the spinners are filled.
        Toast.makeText(this,profile.getContaCorrenteId(),Toast.LENGTH_SHORT).show();
        list.add(0, ContaCorrente.createEmpty());
        SimpleSpinnerAdapter<ContaCorrente> destinationAdapter = new SimpleSpinnerAdapter(this, list);
        // The placeholder is already in the list, so it shifts positions by one. For [placeholder,
        // id 3, id 5] and profile id "3" the position is 1. Non-numeric id text makes parseInt
        // throw NumberFormatException.
        Integer index = destinationAdapter.findPositionById(Integer.parseInt(profile.getContaCorrenteId()));

        originSpinner.setAdapter(destinationAdapter);
        // One adapter serves both spinners. Here the destination is the one disabled and set to
        // the profile's account.
        destinationSpinner.setAdapter(destinationAdapter);
        destinationSpinner.setEnabled(false);
        destinationSpinner.setClickable(false);
        destinationSpinner.setSelection(index);
    }

    private void loadAccounts() {
        new LoadAccountsTask().execute(AppSettings.getUsuarioId(this));
    }

    private void loadPaymentTypes() {
        new LoadPaymentTypesTask().execute(AppSettings.getUsuarioId(this));
    }

    private class LoadPaymentTypesTask extends AsyncTask<Integer, Void, List<FormaPagamento>> {

        /**
         * Set only when the API call throws; onPostExecute checks it before looking at the list.
         */
        private Exception error;

        @Override
        protected List<FormaPagamento> doInBackground(Integer... params) {
            try {
                Integer userId = params[0];
                return RestaurantApi.getInstance().getPaymentMethods(userId);
            } catch (Exception ex) {
                Log.e("SSResto", "Error while retrieving payment types from API.", ex);
                error = ex;
            }

            // The immutable empty fallback never reaches populatePaymentTypes, since the error
            // check returns first.
            return Collections.emptyList();
        }

        @Override
        protected void onPostExecute(List<FormaPagamento> paymentTypes) {
            if (error != null) {
                SSAlertDialog.showAtencao(SuprimentoActivity.this, "Falha", "Falhou ao recuperar as formas de pagamento.");
                return;
            }

            // A null or empty list gets a toast and no adapter is set.
            if (paymentTypes == null || paymentTypes.isEmpty()) {
                SSToast.toastAtencao("Não existe formas de pagamento cadastradas.", 2, SuprimentoActivity.this);
                return;
            }

            populatePaymentTypes(paymentTypes);
        }
    }

    private class LoadAccountsTask extends AsyncTask<Integer, Void, List<ContaCorrente>> {

        private Exception error;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shown before the background call starts; it cannot be cancelled by the user, so the
            // finally block below must dismiss it.
            progressDialog = ProgressDialog.show(SuprimentoActivity.this, null, getString(R.string.waiting_load_data), true, false);
        }

        @Override
        protected List<ContaCorrente> doInBackground(Integer... params) {
            try {
                Integer userId = params[0];
                return RestaurantApi.getInstance().getCurrentAccounts(userId);
            } catch (Exception ex) {
                Log.e("SSResto", "Error while retrieving accounts from API.", ex);
                error = ex;
            }

            return Collections.emptyList();
        }

        @Override
        protected void onPostExecute(List<ContaCorrente> accounts) {
            try {

                if (error != null) {
                    SSAlertDialog.showAtencao(SuprimentoActivity.this, "Falha", "Falhou ao recuperar as contas corrente.");
                    return;
                }

                if (accounts == null || accounts.isEmpty()) {
                    SSToast.toastAtencao("Não existe contas corrente cadastradas.", 3, SuprimentoActivity.this);
                    return;
                }

                populateAccounts(accounts);
            } finally {
                // Runs on every outcome, including early returns and exceptions from
                // populateAccounts, so the blocking dialog never stays open.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
