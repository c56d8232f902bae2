/*
 * Supplies the two tabs of the cashier screen to a pager: index 0 is a CaixaInfoFragment and index
 * 1 a CaixaFormaPagamentoFragment. Each fragment is built lazily on the first getItem call. Its
 * Bundle holds the profile and the cashier-close flag, plus the cashier status for the info tab
 * only. The fragment is then kept in a field, so later calls return the same instance. Both
 * fragments are given the same tabListener that was passed to the constructor.
 */
package net.norterel.restotablet.fragment.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.norterel.restotablet.fragment.AbstractCaixaActivity;
import net.norterel.restotablet.fragment.CaixaFormaPagamentoFragment;
import net.norterel.restotablet.fragment.CaixaInfoFragment;
import net.norterel.restotablet.fragment.helper.FragmentBuilder;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

public class CaixaTabAdapter extends FragmentPagerAdapter {

    /**
     * Positions used by getItem and getPageTitle; getCount returns 2 to match these two indices.
     */
    public static final int CASHIER_INFO_TAB_INDEX = 0;
    public static final int PAYMENT_METHODS_TAB_INDEX = 1;

    private final Perfil perfil;
    private final CaixaStatus caixaStatus;
    private final Context context;
    private final boolean hasCloseCashier;

    private final AbstractCaixaActivity.CaixaTabListener tabListener;

    /**
     * Cached per adapter instance; null until the pager first asks for that tab.
     */
    private CaixaInfoFragment caixaInfoFragment;
    private CaixaFormaPagamentoFragment caixaFormaPagamentoFragment;

    public CaixaTabAdapter(Context ctx, FragmentManager fragmentManager, Perfil perfil, CaixaStatus status, boolean hasCloseCashier, AbstractCaixaActivity.CaixaTabListener tabListener) {
        super(fragmentManager);
        this.context = ctx;
        this.perfil = perfil;
        this.caixaStatus = status;
        this.hasCloseCashier = hasCloseCashier;
        this.tabListener = tabListener;
    }

    @Override
    public Fragment getItem(int position) {
        switch ( position ){
            case CASHIER_INFO_TAB_INDEX:
                // Built only once, so repeated getItem calls do not create a second fragment with
                // its own arguments and listener.
                if (caixaInfoFragment == null) {
                    FragmentBuilder builder = new FragmentBuilder( context );
                    Bundle bundle = new Bundle();
                    // Bundle keys are the enum constant names, so the fragment must read them with
                    // the same BundleKey names.
                    bundle.putSerializable( BundleKey.PERFIL.name() , perfil );
                    bundle.putSerializable( BundleKey.CAIXA_STATUS.name() , caixaStatus );
                    bundle.putBoolean( BundleKey.HAS_CLOSE_CASHIER.name() , hasCloseCashier );
                    builder.addArgs(bundle);
                    caixaInfoFragment = CaixaInfoFragment.create(builder);
                    caixaInfoFragment.addTabListener( tabListener );
                }
                return caixaInfoFragment;
            case PAYMENT_METHODS_TAB_INDEX:
                if ( caixaFormaPagamentoFragment == null ){
                    FragmentBuilder builder = new FragmentBuilder( context );
                    Bundle bundle = new Bundle();
                    bundle.putSerializable( BundleKey.PERFIL.name() , perfil );
                    // Unlike the info tab, no CAIXA_STATUS is put here; the payment-methods
                    // fragment gets only the profile and the close flag.
                    bundle.putBoolean( BundleKey.HAS_CLOSE_CASHIER.name() , hasCloseCashier );
                    builder.addArgs(bundle);
                    caixaFormaPagamentoFragment = CaixaFormaPagamentoFragment.create(builder);
                    caixaFormaPagamentoFragment.addTabListener( tabListener );
                }
                return caixaFormaPagamentoFragment;
            default:
                // Unreachable while getCount stays 2; a third tab would need a case here and in
                // getPageTitle.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch ( position ){
            case CASHIER_INFO_TAB_INDEX:
                return "Informações";
            case PAYMENT_METHODS_TAB_INDEX:
                return "Valores";
            default:
                return null;
        }
    }
}
