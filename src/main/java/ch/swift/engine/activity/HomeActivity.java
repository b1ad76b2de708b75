/*
 * The main window: a bottom navigation between the screens (tests, learning, statistics,
 * teachers, info), the settings in the action bar menu, and the button that starts a new test.
 * Started with the extra "DEMO" when the app is not licensed.
 */
package ch.swift.engine.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.InfoFragment;
import ch.swift.engine.fragments.LearnFragment;
import ch.swift.engine.fragments.PreferencesFragment;
import ch.swift.engine.fragments.StatisticFragment;
import ch.swift.engine.fragments.TeacherFragment;
import ch.swift.engine.fragments.TestFragment;
import ch.swift.engine.viewmodel.TeacherViewModel;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nastylion.itheorie.R;

/**
 * Each bottom-navigation item's id and order are its screen index, and newScreen turns that index
 * back into a fresh fragment. The container R.id.home_container holds one screen at a time, and
 * updateChrome keeps the action bar and the new-test button in step with whatever is placed there.
 */
public class HomeActivity extends AActivity {

    /**
     * Must match the indices newScreen knows: 0 test, 1 learn, 2 statistics, 3 teachers, 4 info.
     * Raising it without extending newScreen adds items that open the test screen.
     */
    private static final int SCREEN_COUNT = 5;

    /**
     * Once this preference is true, showRateDialog stays silent unless it is forced.
     */
    private static final String PREF_RATE_DIALOG_SHOWN = "rate_dialog_shown";

    /**
     * Visible only while a TestFragment is the shown screen; updateChrome switches it.
     */
    private FloatingActionButton mFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which sets the layout. It must also come before any
        // showScreen call, because updateChrome uses mFab.
        mFab = findViewById(R.id.fab_new_test);

        BottomNavigationView navigation = findViewById(R.id.home_navigation);
        // Each screen is built once here only to read its title and icon for the menu item. Later
        // selections build a new instance from the item id.
        for (int i = 0; i < SCREEN_COUNT; i++) {
            AFragment screen = newScreen(i);
            navigation.getMenu().add(Menu.NONE, i, i, screen.getTitle()).setIcon(screen.getIcon());
        }
        // Returning true lets the navigation mark the tapped item as selected.
        navigation.setOnItemSelectedListener(item -> {
            showScreen(newScreen(item.getItemId()));
            return true;
        });
        // After the settings the current item is tapped again to go back to it.
        navigation.setOnItemReselectedListener(item -> showScreen(newScreen(item.getItemId())));

        // On a first start the test screen is shown. After a restart the fragment manager has
        // already brought back the shown screen, which may also be the settings, so only its
        // title, icon and button are set again.
        if (savedInstanceState == null) {
            showScreen(newScreen(0));
        } else {
            updateChrome(getSupportFragmentManager().findFragmentById(R.id.home_container));
        }
    }

    /**
     * Any index other than 1 to 4, 0 included, yields the test screen.
     */
    private static AFragment newScreen(int index) {
        switch (index) {
            case 1:
                return new LearnFragment();
            case 2:
                return new StatisticFragment();
            case 3:
                return new TeacherFragment();
            case 4:
                return new InfoFragment();
            default:
                return new TestFragment();
        }
    }

    /**
     * Shows a screen unless one of its kind is shown already.
     */
    private void showScreen(Fragment screen) {
        // Screens are compared by class, not by instance. Tapping the shown item, or opening the
        // settings while they are shown, returns here and leaves that screen and its state
        // untouched.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.home_container);
        if (current != null && current.getClass() == screen.getClass()) {
            return;
        }
        // The transaction is not put on the back stack, so Back leaves the activity instead of
        // stepping through earlier screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, screen).commit();
        // commit runs later, so the chrome is set from the new fragment object rather than read
        // back from the container.
        updateChrome(screen);
    }

    /**
     * Title and icon of the shown screen; the new-test button only on the test screen.
     */
    private void updateChrome(Fragment screen) {
        // Null when a restart finds nothing in the container.
        if (screen == null) {
            return;
        }
        if (mActionBar != null) {
            if (screen instanceof AFragment) {
                AFragment aFragment = (AFragment) screen;
                // A title resource of 0 clears the title instead of looking up resource 0.
                mActionBar.setTitle(aFragment.getTitle() != 0 ? getString(aFragment.getTitle()) : null);
                mActionBar.setIcon(aFragment.getIconActionbar());
            } else {
                // Any fragment that isn't an AFragment gets the settings title and no icon.
                mActionBar.setTitle(R.string.home_menu_settings);
                mActionBar.setIcon(null);
            }
        }
        // Clears a subtitle that the previous screen may have left.
        setSubTitle(null);
        if (screen instanceof TestFragment) {
            mFab.show();
        } else {
            mFab.hide();
        }
    }

    /**
     * The location permission TeacherViewModel asks for (1201): the shown teacher list reloads by
     * the location now known.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.home_container);
        // Acts only while the teacher screen is shown and its view model exists. It runs on any
        // answer to request 1201; the grant results are not read here.
        if (requestCode == 1201 && screen instanceof TeacherFragment && ((TeacherFragment) screen).getViewModel() != null) {
            ((TeacherViewModel) ((TeacherFragment) screen).getViewModel()).updateLocation();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (mActionBar != null) {
            // Shows the icon that updateChrome sets per screen. No up arrow is enabled, since this
            // is the root window.
            mActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id is matched in onOptionsItemSelected below.
        menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.home_menu_settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            // The settings take the place of the current screen in the same container, while the
            // navigation item stays selected.
            showScreen(new PreferencesFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * False when the activity was started without the extra.
     */
    public boolean isDemo() {
        return getIntent().getBooleanExtra("DEMO", false);
    }

    /**
     * Asks the user to rate the app in the app store. Unless forced it asks only once.
     */
    public static void showRateDialog(final Activity activity, boolean force) {
        // The flag is saved before the dialog shows, so a dialog dismissed without an answer still
        // counts as asked. apply writes it in the background.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!force && preferences.getBoolean(PREF_RATE_DIALOG_SHOWN, false)) {
            return;
        }
        preferences.edit().putBoolean(PREF_RATE_DIALOG_SHOWN, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(String.format(activity.getString(R.string.rate), activity.getString(R.string.app_name)))
                .setMessage(R.string.home_rate_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    try {
                        // The market: link needs an app store app to handle it. If none is
                        // installed, the trace is printed and the dialog just closes.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    protected int getIcon() {
        // 0 sets no icon at start; each screen's icon comes from updateChrome.
        return 0;
    }

    @Override
    protected int getTitleResource() {
        // The title at start, replaced by the shown screen's title once updateChrome runs.
        return R.string.app_name;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_home;
    }
}
