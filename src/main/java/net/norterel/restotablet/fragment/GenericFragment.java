/*
 * Base fragment that spreads subclass hooks over the lifecycle: arguments and dependencies in
 * onCreate, view lookups on the view inflated from resourceId in onCreateView, and data loading,
 * listeners and filling in onActivityCreated. Every hook is empty by default.
 */
package net.norterel.restotablet.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class GenericFragment extends Fragment {

    protected int resourceId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables the options menu for every subclass, so their onCreateOptionsMenu is called.
        setHasOptionsMenu(true);
        extractArgumentsFromBundle();
        injectDependencyMembers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // resourceId must hold a valid layout by now; subclasses set it in onCreate after calling
        // super.
        View view = inflater.inflate(resourceId, container, false);
        injectResourcesMembers(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike GenericCompactActivity, data loading starts here before listeners are attached.
        onLoadData();
        setViewListeners();
        fill();
    }

    protected void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void injectDependencyMembers() {

    }

    protected void injectResourcesMembers(View view) {

    }

    protected void setViewListeners() {

    }

    protected void extractArgumentsFromBundle() {

    }

    protected void onLoadData() {

    }

    protected void fill() {

    }
}
