package net.norterel.restotablet.fragment.helper;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Collects what FragmentHelper needs to create and place a fragment: the context, the fragment
 * class, its arguments, and (for FragmentHelper.add) the container id, tag and back-stack flag.
 */
public class FragmentBuilder {

    private final Context context;
    private Class<? extends Fragment> clazz;
    private Bundle bundleArgs;
    private String tag;
    private int layoutID;
    private boolean backPressed;

    public FragmentBuilder(Context context) {
        this.context = context;
    }

    public FragmentBuilder addClazz(Class<? extends Fragment> clazz) {
        this.clazz = clazz;
        return this;
    }

    /** Merges the given arguments into the ones already collected. */
    public FragmentBuilder addArgs(Bundle args) {
        if (bundleArgs == null) {
            bundleArgs = new Bundle();
        }
        if (args != null) {
            bundleArgs.putAll(args);
        }
        return this;
    }

    public FragmentBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FragmentBuilder setLayoutID(int layoutID) {
        this.layoutID = layoutID;
        return this;
    }

    public FragmentBuilder setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public Class<? extends Fragment> getClazz() {
        return clazz;
    }

    public Bundle getBundleArgs() {
        return bundleArgs;
    }

    /** The tag given, or else the fragment class name. */
    public String getTag() {
        if (tag == null && clazz != null) {
            return clazz.getName();
        }
        return tag;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public boolean isBackPressed() {
        return backPressed;
    }
}
