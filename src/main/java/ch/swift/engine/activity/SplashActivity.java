/*
 * Shows the splash screen while the app's database is prepared, optionally runs a versioned data
 * import, then opens HomeActivity. onCreate starts DatabaseSetupTask in the background, which
 * fills the progress bar; its onPostExecute reads the pending import version from shared
 * preferences and either forces DatabaseImportTask, asks the user through showUpdateDialog, or
 * calls startNextActvity directly. A Branch session started in onStart can instead send a voucher
 * to LicenceActivity. startNextActvity is the usual exit: it can hold the screen until 3500 ms
 * have passed when a logo loaded, and a flag stops it from launching twice.
 */
package ch.swift.engine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.utility.ADatabaseImportTask;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;
import com.squareup.picasso.Callback;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * Splash Activity
 */
public class SplashActivity extends AppCompatActivity {

    private static final boolean DEMO = false;

    /**
     * When false, onCreate skips database setup and import and goes straight to startNextActvity;
     * being static, the value is shared by every instance.
     */
    public static boolean IMPORT = true;

    private ProgressBar mProgressBar;

    private long mStartScreenShowTime;

    /**
     * Set on the first pass through startNextActvity past the delay check, so any later call
     * returns without starting HomeActivity again.
     */
    private boolean mNextActivityStarted;

    private ImageView mLogo;

    protected boolean _active = true;
    private Application mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mApplication = (Application) getApplication();
        mStartScreenShowTime = System.currentTimeMillis();

        mLogo = findViewById(R.id.imageLogo);
        mProgressBar = findViewById(R.id.progressBar);

        // Only a non-empty issuer icon URL is loaded; the logo becomes visible and the minimum
        // splash time is enabled only after Picasso reports success, so a failed load changes
        // nothing.
        if(Settings.issuerIcon.get()!=null && Settings.issuerIcon.get().length()>0) {
            mApplication.getPicasso().load(Settings.issuerIcon.get()).into(mLogo,new Callback(){

                @Override
                public void onSuccess() {
                    if(mLogo!=null) {
                        mLogo.setVisibility(View.VISIBLE);
                    }
                    useMinSplashTime = true;
                }

                @Override
                public void onError() {

                }
            });
        }

        if (IMPORT) {
            new DatabaseSetupTask().execute();
        } else {
            startNextActvity();
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // The Branch session is started on every onStart with the current intent's data, which
        // onNewIntent replaces when Branch is enabled.
        initBranch();
    }

    private void initBranch() {

        if (Config.getInstance().isBranchEnabled()) {

            Branch branch = Branch.getInstance();
            branch.initSession(new Branch.BranchReferralInitListener() {

                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // Any exception, including a JSONException from getString, is caught below and
                    // only printed, so a malformed link does not interrupt the splash flow.
                    try {
                        if (error == null) {

                            // A non-empty voucher leaves the splash only when licence codes are in
                            // use; it then opens LicenceActivity with the voucher as PARAM_VOUCHER
                            // and finishes.
                            if (referringParams.has("voucher")) {
                                String voucher = referringParams.getString("voucher");
                                if (voucher != null && voucher.length() > 0) {
                                    Log.i("BRANCHV", " we found a Voucher: " + voucher);

                                    if(Config.getInstance().isUseLicenceCodes()) {
                                        Intent intent = new Intent(SplashActivity.this, LicenceActivity.class);
                                        intent.putExtra("PARAM_VOUCHER", voucher);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }

                            Log.i("BRANCHV", referringParams.toString());

                        } else {
                            Log.i("BRANCHV", error.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, this.getIntent().getData(), this);

        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        if (Config.getInstance().isBranchEnabled()) {

            // Storing the new intent lets the next onStart pass its data to initSession instead of
            // the launch intent's data.
            this.setIntent(intent);

        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Runs the versioned import in the background behind a modal progress dialog, then calls
     * startNextActvity. The target version is its only parameter, and the helper calls back into
     * publishProgress(String, int, int, int) for each item so the dialog can show counts.
     */
    public class DatabaseImportTask extends ADatabaseImportTask {

        /**
         * Counts finished big steps (3 and 4), giving primary progress 0, 50 or 100 and moving
         * item progress into the upper half once it is above zero.
         */
        private int bigstepcounter;
        private ProgressDialog progressDialog;
        private String mProgressMessage;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog = new ProgressDialog(SplashActivity.this);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.setTitle(SplashActivity.this.getString(R.string.load_import_prompt));
                progressDialog.setIcon(R.drawable.ic_playlist_add_black_24dp);
                progressDialog.setMessage(SplashActivity.this.getString(R.string.load_updatingdatabase));
                progressDialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {

            publishProgress(0);

            Integer version = params[0];

            DatabaseHelper helper = getHelper();

            publishProgress(0);

            bigstepcounter = 0;

            // Steps run from 1 to helper.stepCountImport(), with all needed versions handled
            // inside each step, so every version finishes step 1 before any version starts step 2.
            for (int i = 1; i <= helper.stepCountImport(); i++) {

                // Version 1 imports base data with an empty version suffix; any other version
                // replays every version from the last imported one up to the target inclusive,
                // e.g. last imported 3 and target 5 imports 3, 4 and 5 in each step.
                if (version==1) {

                    helper.importAll("", i, this);

                } else {


                    for(int v = Settings.lastImportedDatabaseVersion.get(); v <= version; v++) {

                        helper.importAll(String.valueOf(v), i, this);

                    }

                }

                if(i==3 || i==4) {
                    bigstepcounter++;
                }

                // E.g. after step 2 this publishes 0, after step 3 it publishes 50, and after step
                // 4 it publishes 100.
                publishProgress(bigstepcounter * 50);
            }

            // Recording the version and resetting the pending value to 0 means the next
            // DatabaseSetupTask finds no import to run.
            Settings.lastImportedDatabaseVersion.set(version);

            getApplicationContext().getSharedPreferences("itheorie_preference", Context.MODE_PRIVATE).edit().putInt("version_import", 0).apply();

            publishProgress(100);

            return null;
        }

        @Override
        public void publishProgress(String type, int progress, int max, int count) {

            // Produces the question or answer title followed by ": count/max"; any type other than
            // question is labelled as an answer.
            mProgressMessage = type.equalsIgnoreCase("question") ?
                    SplashActivity.this.getString(R.string.question_title) + ": " + String.valueOf(count) + "/" + String.valueOf(max) :
                    SplashActivity.this.getString(R.string.answer_title) + ": " + String.valueOf(count) + "/" + String.valueOf(max);

            if(bigstepcounter>0) {
                // Once a big step has finished, item progress is mapped into the second half, e.g.
                // 40 becomes 40 / 2 + 50 = 70.
                progress = (int) (progress / 2.0F + 50.0F);
            }

            try {
                // Passes the dialog's current primary progress unchanged, with the item progress
                // as the second value that onProgressUpdate shows as secondary progress.
                super.publishProgress(progressDialog.getProgress(),progress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);

                if (values.length > 1) {
                    progressDialog.setSecondaryProgress(values[1]);
                }
                if (mProgressMessage != null) {
                    progressDialog.setMessage2(mProgressMessage);
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            startNextActvity();

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the Picasso request keeps its callback from touching the logo after the
        // activity is destroyed.
        mApplication.getPicasso().cancelRequest(mLogo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Every touch event is consumed; a press also clears _active.
            _active = false;
        }
        return true;
    }

    private void setProgressBar(int value) {
        final int mValue = value;
        // DatabaseSetupTask calls this from its background thread, so the update is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mProgressBar.setProgress(mValue);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private DatabaseHelper getHelper() {
        return ((Application) getApplication()).getDataBaseHelper();
    }

    /**
     * Yes runs DatabaseImportTask with the stored pending version; No opens HomeActivity directly,
     * without the delay or DEMO extra that startNextActvity adds. If the dialog cannot be shown,
     * HomeActivity is opened unless the activity is already finishing.
     */
    public void showUpdateDialog() {


        try {
            new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(R.string.load_update_title)
                    .setMessage(R.string.load_import_prompt)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_playlist_add_black_24dp)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();

                                    Integer version = getApplicationContext().getSharedPreferences("itheorie_preference", Context.MODE_PRIVATE).getInt("version_import", 0);
                                    new DatabaseImportTask().execute(version);
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                    finish();
                                }
                            }).create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!SplashActivity.this.isFinishing()) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
        }
    }

    private boolean useMinSplashTime = false;

    private void startNextActvity() {

        Log.e("SPLASH","startNextActvity");

        // When a logo loaded, the call is re-posted until 3500 ms have passed since onCreate; e.g.
        // after 1200 ms it retries 2300 ms later, and the retry falls through because diff is no
        // longer below 3500.
        if(useMinSplashTime) {
            long now = System.currentTimeMillis();
            long diff = now - mStartScreenShowTime;

            if (diff < 3500) {

                if(3500-diff>0) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startNextActvity();
                        }
                    }, 3500 - diff);

                    return;
                }
            }

        }

        if(mNextActivityStarted) {
            return;
        }
        mNextActivityStarted= true;

        // When licence codes are in use and none is held, HomeActivity receives DEMO set to true.
        if(Config.getInstance().isUseLicenceCodes() && !Settings.isLicenced(this)) {

            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            intent.putExtra("DEMO",true);
            startActivity(intent);
            finish();

        } else {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
    }

    private class DatabaseSetupTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                setProgressBar(20);
                // Steps run from 0 to stepCount() inclusive, and progress uses integer division;
                // e.g. stepCount 3 gives 80 / 3 = 26 per step and ends at 98, so onPostExecute
                // sets the bar to its maximum.
                for (int i = 0; i <= getHelper().stepCount(); i++) {
                    getHelper().setupDataAccess(i);

                    setProgressBar(20 + i * (80 / getHelper().stepCount()));
                }
            } finally {
                try {
                    // Runs even when a setup step throws; its own exceptions are printed, while an
                    // exception from the loop still propagates out of doInBackground.
                    getHelper().getCategoryDao().getAll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isPrevious) {
            super.onPostExecute(isPrevious);
            setProgressBar(mProgressBar.getMax());

            Integer version = getApplicationContext().getSharedPreferences("itheorie_preference", Context.MODE_PRIVATE).getInt("version_import", 0);

            if(version!=0) {

                // A stored value of 0 means no import is pending. Versions at or below the
                // configured threshold import without asking, e.g. threshold 4 forces versions 1
                // to 4 and asks the user about 5.
                if(version<= Config.getInstance().getForceDBUpdateIfVersionIsLowerThan()) {
                    Log.e("DBHelper","force update version is lower!!! v:"+version+" min: "+Config.getInstance().getForceDBUpdateIfVersionIsLowerThan());
                    new DatabaseImportTask().execute(version);
                } else {
                    showUpdateDialog();
                }
            } else {
                startNextActvity();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }


}
