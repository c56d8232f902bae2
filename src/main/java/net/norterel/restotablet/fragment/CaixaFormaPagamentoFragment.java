/*
 * Second cashier tab. It loads the payment methods for the configured user on a background
 * AsyncTask, lists them in a RecyclerView, and lets the activity read the current list through
 * getPaymentMethods. The options menu adds a done action whose title is "Fechar" or "Abrir"
 * depending on the close flag from the arguments. Tapping it forwards to the activity's
 * CaixaTabListener, which has to be supplied through addTabListener. Instances come from
 * FragmentHelper, with the profile and the flag carried in the arguments bundle.
 */
package net.norterel.restotablet.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.business.CaixaBusiness;
import net.norterel.restotablet.fragment.adapter.CaixaFormaPagamentoRecyclerViewAdapter;
import net.norterel.restotablet.fragment.helper.FragmentBuilder;
import net.norterel.restotablet.fragment.helper.FragmentHelper;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.utils.ConfiguracoesUtils;

public class CaixaFormaPagamentoFragment extends GenericFragment {

  protected RecyclerView recyclerView;
  protected ProgressBar progressBarLoadPaymentMethods;

  private boolean hasCloseCashier;
  private Perfil perfil;
  private AbstractCaixaActivity.CaixaTabListener tabListener;

  /**
   * Registers this class on the builder before instantiation. The cast relies on FragmentHelper
   * creating the registered class.
   */
  public static CaixaFormaPagamentoFragment create(@NonNull FragmentBuilder builder) {
    builder.addClazz(CaixaFormaPagamentoFragment.class);
    return (CaixaFormaPagamentoFragment) FragmentHelper.instantiate(builder);
  }

  public static CaixaFormaPagamentoFragment create(@NonNull Context context) {
    return create(new FragmentBuilder(context));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResourceId(R.layout.fragment_caixa_forma_pagamento);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.caixa_forma_pagamento, menu);
    // The same done action either opens or closes the cashier, so its title follows
    // hasCloseCashier.
    menu.findItem(R.id.actionCashierDone).setTitle(hasCloseCashier ? "Fechar" : "Abrir");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.actionCashierDone) {
      done();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void done() {
    // Without a listener the menu tap is consumed but does nothing.
    if (tabListener == null) {
      return;
    }

    tabListener.done();
  }

  @Override
  protected void injectResourcesMembers(View root) {
    super.injectResourcesMembers(root);
    recyclerView = (RecyclerView) root.findViewById(R.id.list);
    progressBarLoadPaymentMethods = (ProgressBar) root.findViewById(R.id.progressBarLoadPaymentMethods);
  }

  @Override
  protected void extractArgumentsFromBundle() {
    Bundle args = getArguments();
    perfil = (Perfil) args.getSerializable(BundleKey.PERFIL.name());
    // Bundle.getBoolean returns false when the key is absent.
    hasCloseCashier = args.getBoolean(BundleKey.HAS_CLOSE_CASHIER.name());
  }

  @Override
  protected void onLoadData() {
    retrievePaymentMethods();
  }

  private void retrievePaymentMethods() {
    // The configured user id is the task's only parameter, and doInBackground reads it as
    // params[0].
    new RetrievePaymentMethodsTask().execute(ConfiguracoesUtils.getConfig_UsuarioID(getContext()));
  }

  private void populateList(List<FormaPagamento> paymentMethods) {
    // Each load installs a new adapter, which replaces whatever list was shown before.
    CaixaFormaPagamentoRecyclerViewAdapter adapter = new CaixaFormaPagamentoRecyclerViewAdapter(paymentMethods);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Shows the progress bar on the UI thread, fetches on a worker thread, then on the UI thread
   * reports an error, reports an empty result or fills the list.
   */
  private class RetrievePaymentMethodsTask extends AsyncTask<Integer, Void, List<FormaPagamento>> {

    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask makes writes from the background
     * step visible to the post step.
     */
    private Exception error;

    @Override
    protected void onPreExecute() {
      showProgress();
    }

    @Override
    protected List<FormaPagamento> doInBackground(Integer... params) {
      try {
        Integer usuarioId = params[0];
        CaixaBusiness caixaBusiness = CaixaBusiness.getInstance();
        return caixaBusiness.retrievePaymentMethods(usuarioId);
      } catch (Exception e) {
        Log.e("SSResto", "Error while retrieving payment types from API.", e);
        error = e;
        // Returns an empty list so onPostExecute still runs, and it checks error before anything
        // else.
        return Collections.emptyList();
      }
    }

    @Override
    protected void onPostExecute(List<FormaPagamento> paymentMethods) {
      // The finally block hides the progress bar on all three paths, including the early returns.
      try {
        if (error != null) {
          SSAlertDialog.showErro(getContext(), "Falha", "Falhou ao recuperar as formas de pagamento.");
          return;
        }

        if (paymentMethods == null || paymentMethods.isEmpty()) {
          SSToast.toastAtencao("Não existe formas de pagamento cadastradas.", 2, getActivity());
          // Clearing the adapter makes getPaymentMethods return an empty list rather than an older
          // result.
          recyclerView.setAdapter(null);
          return;
        }

        populateList(paymentMethods);
      } finally {
        hideProgress();
      }
    }

    @TargetApi(13)
    private void showProgress() {
      // HONEYCOMB_MR2 is API 13. Both branches make the bar visible.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
        progressBarLoadPaymentMethods.setVisibility(View.VISIBLE);
        progressBarLoadPaymentMethods.animate();
      } else {
        progressBarLoadPaymentMethods.setVisibility(View.VISIBLE);
      }
    }

    private void hideProgress() {
      progressBarLoadPaymentMethods.clearAnimation();
      progressBarLoadPaymentMethods.setVisibility(View.GONE);
    }
  }

  public List<FormaPagamento> getPaymentMethods() {
    CaixaFormaPagamentoRecyclerViewAdapter adapter = (CaixaFormaPagamentoRecyclerViewAdapter) recyclerView.getAdapter();
    // Before the load finishes, or after it fails, there is no adapter, so a done pressed at that
    // point submits an empty payment list.
    return adapter == null ? Collections.<FormaPagamento> emptyList() : adapter.getPaymentMethods();
  }

  public void addTabListener(AbstractCaixaActivity.CaixaTabListener tabListener) {
    // Only one listener is kept, and each call replaces the previous one.
    this.tabListener = tabListener;
  }
}
