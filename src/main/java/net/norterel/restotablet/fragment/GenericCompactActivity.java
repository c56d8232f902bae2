/*
 * Base activity that runs subclass hooks in a fixed order: injectDependencyMembers during
 * onCreate, then in onPostCreate the arguments, view lookups, action bar, listeners, data loading
 * and filling. Each hook does nothing by default, and the toolbar home item acts as back.
 */
package net.norterel.restotablet.fragment;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class GenericCompactActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectDependencyMembers();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after onStart, so a layout set in a subclass's onCreate is already in
        // place for injectResourcesMembers, and arguments are read first so the later hooks can
        // use them.
        extractArgumentsFromBundle();
        injectResourcesMembers();
        setSupportActionBar();
        setViewListeners();
        onLoadData();
        fill();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    protected void injectDependencyMembers() {

    }

    protected void injectResourcesMembers() {

    }

    protected void setSupportActionBar() {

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
