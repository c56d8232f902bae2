/*
 * Hosts the two-page cashier form shared by the open and close screens: a view pager with an info
 * page at index 0 and a payment-methods page at index 1, tied to tabs and the toolbar. Intent
 * extras give the current status, the profile and whether this is a close. These go to the pager
 * adapter together with a listener the pages call to move to the payment page or to submit.
 * Submitting builds a Caixa from both pages plus the time, user, connection and, when known, the
 * session, then hands it to the subclass. setupViewPager uses the extras, so readIntentExtras must
 * run before onViewReady.
 */
package net.norterel.restotablet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

import app.api.RestaurantApi;
import app.support.AppSettings;
import net.norterel.restotablet.parent.SSActivity;
import adapter.CashierPagerAdapter;

public abstract class BaseCaixaActivity extends SSActivity {
    protected Toolbar toolbar;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected CashierPagerAdapter pagerAdapter;
    protected CaixaStatus caixaStatus;
    protected Perfil perfil;
    protected boolean hasCloseCashier;
    protected RestaurantApi apiClient;
    /**
     * Passed to both pages through the adapter; showPaymentPage switches to index 1.
     */
    private final CashierNavigationListener navigationListener = new CashierNavigationListener() {

        @Override
        public void showPaymentPage() {
            viewPager.setCurrentItem(1);
        }

        @Override
        public void submitCashier() {
            BaseCaixaActivity.this.submitCashier();
        }
    };


    @Override
    protected void setupPageListener() {
        // Every callback is empty, so page changes trigger no work here.
        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }



    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa);
     }


    /**
     * Reads both pages through the adapter, so the pager must already be set up and both fragments
     * created.
     */
    protected void submitCashier() {
        CashierInfoFragment infoPage = getInfoFragment();
        PaymentMethodsFragment paymentTypesPage = getPaymentFragment();
        Caixa cashier = new Caixa();

        infoPage.fillCashier(cashier);
        cashier.setFormaPagamentoList(paymentTypesPage.getSelectedPaymentMethods());
        // The time is taken at submission, not when the screen opened.
        cashier.setDataHora(Calendar.getInstance().getTime());
        cashier.setUserId(String.valueOf(AppSettings.getUsuarioId(this)));
        cashier.setConexaoId(perfil.getConexaoId());

        // The session id is copied only when a status came in the extras; otherwise it stays
        // unset.
        if ( caixaStatus != null ) {
            cashier.setSessaoId(caixaStatus.getSessaoId());
        }

        executeCashierAction(cashier);
    }

    /**
     * These casts depend on the adapter putting the info page at 0 and the payment page at 1.
     */
    protected CashierInfoFragment getInfoFragment() {
        return (CashierInfoFragment) pagerAdapter.getFragment(0);
    }

    protected PaymentMethodsFragment getPaymentFragment() {
        return (PaymentMethodsFragment) pagerAdapter.getFragment(1);
    }

    protected abstract void executeCashierAction( Caixa cashier);

    @Override
    protected void initApiClient() {
        apiClient = RestaurantApi.getInstance();
    }

    @Override
    protected void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void readIntentExtras() {
        Intent extras = getIntent();

        // An absent extra leaves status or profile null; hasCloseCashier defaults to false.
        caixaStatus = (CaixaStatus) extras.getSerializableExtra(BundleKey.CAIXA_STATUS.name());
        perfil = (Perfil) extras.getSerializableExtra(BundleKey.PERFIL.name());
        hasCloseCashier = extras.getBooleanExtra(BundleKey.HAS_CLOSE_CASHIER.name(), false);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        setupViewPager();
    }

    private void setupViewPager() {
        // With only two pages, a limit of 2 keeps both alive, so submitCashier can reach the page
        // that is not on screen.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new CashierPagerAdapter(this, getSupportFragmentManager(), perfil, caixaStatus, hasCloseCashier, navigationListener);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void setupToolbar() {
        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
            // The up arrow arrives as android.R.id.home in onOptionsItemSelected below.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                supportFinishAfterTransition();

                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Implemented by navigationListener above; the pages call it instead of touching the pager
     * directly.
     */
    public interface CashierNavigationListener {
        void showPaymentPage();
        void submitCashier();
    }
}
