/*
 * Builds the delivery list on the SSActivity hooks. bindViews finds the views, setupToolbar
 * installs the up button, and loadData reads the unit, attaches an empty adapter and starts
 * FetchDeliveriesTask. The task calls the API off the main thread. Back on the main thread, it
 * either shows an error or hands the list to the adapter and toggles the empty label.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.RestaurantApi;
import app.support.AppSettings;
import order.adapters.DeliveryAdapter;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.RequestCodeHelper;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.mvc.model.AtendimentoDelivery;
import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;

/**
 * Lists the open delivery orders of the unit (GET /deliveries.asp?unidade=). Tapping one opens
 * EncerrarDelivery for its launch id; when that screen closes the order, the list is loaded again.
 */
public class DeliveriesActivity extends SSActivity {

    private Toolbar toolbar;
    private RecyclerView deliveryList;
    private TextView emptyLabel;
    private DeliveryAdapter adapter;
    /**
     * Read once in loadData and reused by every reload, so a later change of unit shows only when
     * the screen is created again.
     */
    private int unitId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onPostCreate, because the hooks there look up views in this
        // layout.
        setContentView(R.layout.activity_deliveries);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        toolbar = findViewById(R.id.toolbar);
        deliveryList = findViewById(R.id.deliveryList);
        emptyLabel = findViewById(R.id.labelEmpty);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void loadData() {
        super.loadData();
        unitId = AppSettings.getUnidade(this);
        // The adapter keeps and refills this list, so it must be a mutable one.
        adapter = new DeliveryAdapter(new ArrayList<>(), this::openDelivery);
        deliveryList.setAdapter(adapter);
        loadDeliveries();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home; it finishes the screen without setting a
        // result.
        if (item.getItemId() == android.R.id.home) {
            finishScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to the CLOSE_ATTENDANCE request are handled, and any other request code is
        // ignored. Result codes other than the two below leave the list untouched.
        if (!RequestCodeHelper.CLOSE_ATTENDANCE.matchesOrdinal(requestCode)) {
            return;
        }
        if (ResultCodeHelper.CASHIER_CLOSED.matchesCode(resultCode)) {
            // The cashier was closed on the server: hand that on to the screen that opened this one.
            setResult(resultCode);
            finishScreen();
        } else if (ResultCodeHelper.CLOSED_ATTENDANCE.matchesCode(resultCode)) {
            // The order was closed and must leave the list, so the list is fetched again.
            loadDeliveries();
        }
    }

    private void loadDeliveries() {
        new FetchDeliveriesTask().execute(unitId);
    }

    private void openDelivery(AtendimentoDelivery delivery) {
        // Taps on a null item or on one without a launch id are ignored, so EncerrarDelivery
        // always receives an id.
        if (delivery == null || delivery.getLancamentoId() == null) {
            return;
        }
        Intent intent = new Intent(this, EncerrarDelivery.class);
        intent.putExtra(BundleKey.LANCAMENTO_ID.name(), delivery.getLancamentoId());
        startActivityForResult(intent, RequestCodeHelper.CLOSE_ATTENDANCE.ordinal());
    }

    private void showDeliveries(List<AtendimentoDelivery> deliveries) {
        adapter.replaceItems(deliveries);
        // The label shows only for an empty list. A failed fetch never reaches this point, so in
        // that case the label keeps its earlier state.
        emptyLabel.setVisibility(deliveries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class FetchDeliveriesTask extends AsyncTask<Integer, Void, List<AtendimentoDelivery>> {
        private ProgressDialog progressDialog;
        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes fields set in
         * doInBackground visible there.
         */
        private Exception error;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            progressDialog = ProgressDialog.show(DeliveriesActivity.this, null, getString(R.string.waiting_load_data), true, false);
        }

        @Override
        protected List<AtendimentoDelivery> doInBackground(Integer... params) {
            try {
                return RestaurantApi.getInstance().getDeliveries(params[0]);
            } catch (Exception e) {
                Log.e("SSResto", "Error while retrieving deliveries from API.", e);
                error = e;
                // Returns an empty list on failure. onPostExecute checks error first, so a failure
                // shows the alert, never the empty label.
                return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<AtendimentoDelivery> deliveries) {
            try {
                if (error != null) {
                    SSAlertDialog.showErro(DeliveriesActivity.this, "Falha", "Falhou ao recuperar os deliveries.");
                    return;
                }
                showDeliveries(deliveries);
            } finally {
                // Runs in finally, so the dialog closes on both the error and the success path,
                // even if showDeliveries throws.
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
