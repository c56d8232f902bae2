/*
 * Wraps one FragmentManager to add, re-show, detach, hide and remove fragments by tag. add looks
 * the tag up first. An existing fragment is re-attached and shown. Otherwise a new one is built
 * from the FragmentBuilder's context, class and arguments and added to the builder's container.
 * Each operation commits its own transaction.
 */
package net.norterel.restotablet.fragment.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentHelper {

    private final FragmentManager fragmentManager;

    public FragmentHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static Fragment instantiate( FragmentBuilder builder ){
        Fragment f = Fragment.instantiate(builder.getContext(), builder.getClazz().getName(), builder.getBundleArgs());
        return f;
    }

    public Fragment add( FragmentBuilder builder ){
        // A fragment left detached by remove is still found here by its tag, so add brings it back
        // instead of creating a duplicate.
        Fragment fragment = fragmentManager.findFragmentByTag( builder.getTag() );
        if ( fragment != null ) {
            showFragment( fragment );
        }else{
            fragment = instantiate( builder );
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add( builder.getLayoutID() , fragment , builder.getTag() );
            if ( builder.isBackPressed() ){
                // The back-stack entry is named after the tag, which lets removeFragment pop it by
                // that name later.
                transaction.addToBackStack( builder.getTag() );
            }
            transaction.commit();
        }
        return fragment;
    }

    private void showFragment( Fragment f ){
        // attach undoes a detach from remove and show undoes hide, so either earlier state becomes
        // visible again.
        fragmentManager.beginTransaction().attach( f ).show( f ).commit();
    }

    public void remove( String tag ){
        Fragment fragment = findFragmentByTag( tag );
        if ( fragment == null )
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Detach rather than remove: the fragment stays registered under its tag, so
        // findFragmentByTag and add can still reach it.
        transaction.detach( fragment );
        transaction.commit();
    }

    public void hide( String tag ){
        Fragment fragment = findFragmentByTag( tag );
        if ( fragment == null )
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide( fragment );
        transaction.commit();
    }

    public Fragment findFragmentByTag( String tag ){
        return fragmentManager.findFragmentByTag( tag );
    }

    public void removeFragment( Fragment fragment ) {

        if( fragmentManager.getBackStackEntryCount() > 0 ){
            // Pops every entry down to and including the one named by the fragment's tag, then
            // removes the fragment itself.
            fragmentManager.popBackStack( fragment.getTag() , FragmentManager.POP_BACK_STACK_INCLUSIVE );
        }

        fragmentManager.beginTransaction()
                .remove( fragment )
                .commit();

    }
}
