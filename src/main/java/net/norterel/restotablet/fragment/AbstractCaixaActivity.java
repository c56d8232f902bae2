/*
 * Base activity for a two-tab cashier screen, with an info tab at index 0 and a payment-methods
 * tab at index 1. It reads the profile, cashier status and close flag from intent extras, then
 * fill builds a CaixaTabAdapter from them and binds it to the TabLayout. A CaixaTabListener handed
 * to the adapter lets the tabs switch to the payment tab or trigger done. done assembles a Caixa
 * from both tab fragments and passes it to the subclass's sendCashierDataToServer. viewPager and
 * tabLayout must be bound, and the extras read, before fill runs.
 */
package net.norterel.restotablet.fragment;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import java.util.GregorianCalendar;

import net.norterel.restotablet.R;
import net.norterel.restotablet.business.CaixaBusiness;
import net.norterel.restotablet.fragment.adapter.CaixaTabAdapter;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.utils.ConfiguracoesUtils;

public abstract class AbstractCaixaActivity extends GenericCompactActivity {

  protected Toolbar toolbar;
  protected TabLayout tabLayout;
  protected ViewPager viewPager;

  /**
   * Args
   */
  protected CaixaStatus caixaStatus;
  protected Perfil perfil;
  /**
   * Passed on to the tabs. It is false when the intent has no such extra.
   */
  protected boolean hasCloseCashier;
  /**
   * View
   */
  protected CaixaTabAdapter tabAdapter;
  /**
   * Injected Members
   */
  protected CaixaBusiness caixaBusiness;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The views looked up in injectResourcesMembers only exist after this layout is set.
    setContentView(R.layout.activity_caixa);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    switch (itemId) {
      case android.R.id.home:
        // The Up arrow finishes the activity, running any reverse shared-element transition first.
        supportFinishAfterTransition();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void setSupportActionBar() {
    // getSupportActionBar is only non-null once a toolbar has been installed, so both calls share
    // this guard.
    if (toolbar != null) {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  protected void setViewListeners() {
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override public void onPageSelected(int position) {
      }

      @Override public void onPageScrollStateChanged(int state) {
      }
    });
  }

  @Override
  protected void fill() {
    super.fill();
    setupViewPagerTabs();
  }

  @Override
  protected void extractArgumentsFromBundle() {
    Intent intent = getIntent();
    // Missing extras give null here. caixaStatus is null-checked in doneProcess before its session
    // id is read.
    caixaStatus = (CaixaStatus) intent.getSerializableExtra(BundleKey.CAIXA_STATUS.name());
    perfil = (Perfil) intent.getSerializableExtra(BundleKey.PERFIL.name());
    hasCloseCashier = intent.getBooleanExtra(BundleKey.HAS_CLOSE_CASHIER.name(), false);
  }

  private void setupViewPagerTabs() {
    // Keeps up to two pages on each side of the current one attached, so both tabs stay alive
    // while the user switches between them.
    viewPager.setOffscreenPageLimit(2);
    // tabListener is a field initialised when the activity is constructed, so it is already set
    // when the adapter receives it.
    tabAdapter = new CaixaTabAdapter(this, getSupportFragmentManager(), perfil, caixaStatus, hasCloseCashier,
      tabListener);
    viewPager.setAdapter(tabAdapter);
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  protected void injectResourcesMembers() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
  }

  @Override
  protected void injectDependencyMembers() {
    caixaBusiness = CaixaBusiness.getInstance();
  }

  /**
   * Copies the form fields from the info tab, takes the payment list from tab 1, and stamps the
   * current time, the configured user id and the profile's connection id. It adds the session id
   * only when a status is present, then hands the Caixa to the subclass.
   */
  protected void doneProcess() {
    CaixaInfoFragment caixaInfoFragment = getInfoFragment();
    CaixaFormaPagamentoFragment caixaFormaPagamentoFragment = getPaymentMethodsFragment();

    Caixa caixa = new Caixa();
    caixaInfoFragment.populeWithFormData(caixa);
    caixa.setFormaPagamentoList(caixaFormaPagamentoFragment.getPaymentMethods());
    caixa.setDataHora(GregorianCalendar.getInstance().getTime());
    caixa.setUserId(String.valueOf(ConfiguracoesUtils.getConfig_UsuarioID(this)));
    caixa.setConexaoId(perfil.getConexaoId());
    if (caixaStatus != null) {
      caixa.setSessaoId(caixaStatus.getSessaoId());
    }

    sendCashierDataToServer(caixa);
  }

  /**
   * Index 1 must match the adapter's tab order, or the cast fails with ClassCastException.
   */
  protected CaixaFormaPagamentoFragment getPaymentMethodsFragment() {
    return (CaixaFormaPagamentoFragment) tabAdapter.getItem(1);
  }

  protected CaixaInfoFragment getInfoFragment() {
    // Index 0 must be the info tab for the same reason.
    return (CaixaInfoFragment) tabAdapter.getItem(0);
  }

  protected abstract void sendCashierDataToServer(Caixa caixa);

  /**
   * Tabs call goPaymentMethodsTab to move to index 1, and done to start doneProcess.
   */
  private final CaixaTabListener tabListener = new CaixaTabListener() {
    @Override public void goPaymentMethodsTab() {
      viewPager.setCurrentItem(1);
    }

    @Override public void done() {
      doneProcess();
    }
  };

  public interface CaixaTabListener {
    void goPaymentMethodsTab();

    void done();
  }
}
