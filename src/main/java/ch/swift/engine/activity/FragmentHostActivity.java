/*
 * Base of the activities that show one screen fragment: the fragment gets the activity's extras
 * as its arguments and gives the action bar its title and icon; the up arrow closes the activity.
 */
package ch.swift.engine.activity;

import android.os.Bundle;

import ch.swift.engine.fragments.AFragment;

import com.nastylion.itheorie.R;

public abstract class FragmentHostActivity extends AActivity {

    /**
     * Made before super.onCreate, which asks for the title and icon. After a restart the fragment
     * manager brings back the shown fragment; this one then only answers those questions.
     */
    private AFragment mFragment;

    protected abstract AFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFragment = createFragment();
        mFragment.setArguments(getIntent().getExtras());
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getIcon() {
        return mFragment.getIconActionbar();
    }

    @Override
    protected int getTitleResource() {
        return mFragment.getTitle();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_fragment_host;
    }
}
