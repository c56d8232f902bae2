/*
 * Backs a two-page cashier pager with one fragment per page. The fragment manager goes to
 * FragmentPagerAdapter, and the other constructor arguments are kept to build each fragment's
 * arguments later. getItem and getPageTitle map positions 0 and 1 to the info page and the payment
 * methods page.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.norterel.restotablet.fragment.BaseCaixaActivity;
import net.norterel.restotablet.fragment.CashierInfoFragment;
import net.norterel.restotablet.fragment.PaymentMethodsFragment;
import net.norterel.restotablet.fragment.helper.FragmentBuilder;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

/**
 * The two cashier pages: CashierInfoFragment at 0 and PaymentMethodsFragment at 1, each built on
 * first request and kept, with the activity's navigation listener attached.
 */
public class CashierPagerAdapter extends FragmentPagerAdapter {

    /**
     * Positions shared by getFragment and getPageTitle; getCount returns 2 to match exactly these
     * two values.
     */
    public static final int CASHIER_INFO_PAGE = 0;
    public static final int PAYMENT_METHODS_PAGE = 1;

    /**
     * Constructor inputs are kept only so each page's argument bundle can be built when that page
     * is first requested.
     */
    private final Context context;
    private final Perfil perfil;
    private final CaixaStatus caixaStatus;
    private final boolean hasCloseCashier;
    private final BaseCaixaActivity.CashierNavigationListener navigationListener;

    /**
     * Each stays null until getFragment first builds it, so each page's bundle and listener are
     * set once per adapter.
     */
    private CashierInfoFragment infoFragment;
    private PaymentMethodsFragment paymentMethodsFragment;

    public CashierPagerAdapter(Context context, FragmentManager fragmentManager, Perfil perfil, CaixaStatus caixaStatus,
                               boolean hasCloseCashier, BaseCaixaActivity.CashierNavigationListener navigationListener) {
        super(fragmentManager);
        this.context = context;
        this.perfil = perfil;
        this.caixaStatus = caixaStatus;
        this.hasCloseCashier = hasCloseCashier;
        this.navigationListener = navigationListener;
    }

    /**
     * Public so callers can reach the same cached fragment the pager shows; any position other
     * than 0 or 1 returns null.
     */
    public Fragment getFragment(int position) {
        switch (position) {
            case CASHIER_INFO_PAGE:
                if (infoFragment == null) {
                    Bundle args = new Bundle();
                    args.putSerializable(BundleKey.PERFIL.name(), perfil);
                    // Only the info page receives the cashier status; the payment methods page
                    // gets just the profile and the close flag.
                    args.putSerializable(BundleKey.CAIXA_STATUS.name(), caixaStatus);
                    args.putBoolean(BundleKey.HAS_CLOSE_CASHIER.name(), hasCloseCashier);
                    infoFragment = CashierInfoFragment.newInstance(new FragmentBuilder(context).addArgs(args));
                    // The listener is set on the instance itself, not carried in the arguments
                    // bundle.
                    infoFragment.setNavigationListener(navigationListener);
                }
                return infoFragment;
            case PAYMENT_METHODS_PAGE:
                if (paymentMethodsFragment == null) {
                    Bundle args = new Bundle();
                    args.putSerializable(BundleKey.PERFIL.name(), perfil);
                    args.putBoolean(BundleKey.HAS_CLOSE_CASHIER.name(), hasCloseCashier);
                    paymentMethodsFragment = PaymentMethodsFragment.newInstance(new FragmentBuilder(context).addArgs(args));
                    paymentMethodsFragment.setNavigationListener(navigationListener);
                }
                return paymentMethodsFragment;
            default:
                return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Delegating keeps the pager and direct getFragment callers on the same cached instances.
        return getFragment(position);
    }

    @Override
    public int getCount() {
        // Fixed to the two positions getFragment handles.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab labels for the two positions; any other position gives no title.
        switch (position) {
            case CASHIER_INFO_PAGE:
                return "Informações";
            case PAYMENT_METHODS_PAGE:
                return "Valores";
            default:
                return null;
        }
    }
}
