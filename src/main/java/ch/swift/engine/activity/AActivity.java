/*
 * Base of the app's screens: sets the layout the subclass names, sets up the action bar (title,
 * icon and a small progress indicator shown while a screen loads) and holds the sign-in and
 * feedback entries.
 */
package ch.swift.engine.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ch.swift.engine.fragments.PreferencesFragment;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.nastylion.itheorie.R;

public abstract class AActivity extends AppCompatActivity {

    protected ActionBar mActionBar;

    /**
     * Shown in the action bar while showActionbarProcessBarIndeterminate(true) is in force.
     */
    private ProgressBar mActionbarProgress;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        initActionBar();
    }

    protected void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            return;
        }
        if (getTitleResource() != 0) {
            mActionBar.setTitle(getTitleResource());
        }
        if (getIcon() != 0) {
            mActionBar.setIcon(getIcon());
        }
        mActionbarProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        mActionbarProgress.setIndeterminate(true);
        mActionBar.setCustomView(mActionbarProgress, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        mActionBar.setDisplayShowCustomEnabled(false);
    }

    /**
     * The up arrow, where a screen shows one, closes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setCurrentStatusBarColor(int color) {
        if (StaticUtil.hasLollipop()) {
            getWindow().setStatusBarColor(color);
        }
    }

    protected abstract int getIcon();

    protected abstract int getTitleResource();

    protected abstract int getLayoutResource();

    /**
     * May be called from any thread; the action bar changes on the UI thread.
     */
    public void showActionbarProcessBarIndeterminate(final boolean show) {
        runOnUiThread(() -> {
            if (mActionBar != null && mActionbarProgress != null) {
                mActionBar.setDisplayShowCustomEnabled(show);
            }
        });
    }

    public void setSubTitle(String subTitle) {
        if (mActionBar != null) {
            mActionBar.setSubtitle(subTitle);
        }
    }

    /**
     * Signs in through the Google client; the user counts as logged in only when it connects.
     */
    public void startSignIn() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).build();
        }
        mGoogleApiClient.connect();
        Settings.userIsLoggedIn.set(mGoogleApiClient.isConnected());
        refreshLogin();
    }

    public void forceSignedOut() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        Settings.userIsLoggedIn.set(false);
        refreshLogin();
    }

    private void refreshLogin() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferencesFragment) {
                ((PreferencesFragment) fragment).refreshLogin();
            }
        }
    }

    /**
     * Opens the user's mail app with a new message about the app.
     */
    public static void showFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
