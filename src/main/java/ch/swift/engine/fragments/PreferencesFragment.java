/*
 * Builds the app's settings screen from several preference XML resources chosen by Config flags,
 * then wires each known preference to its action. onCreate first adds the optional asset-pack and
 * licence sections, then any app-specific resource and the base resource, and only then calls
 * setupListener, which looks preferences up by key. The set summary is refreshed from the database
 * on resume and whenever the Application reports a set change. Choosing a help language runs the
 * inner DatabaseImportTask, which imports the additional question and answer data on a small
 * thread pool while a progress dialog shows two progress levels.
 */
package ch.swift.engine.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.WebActivity;
import ch.swift.engine.dialog.ProgressDialog;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.ADatabaseImportTask;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.StaticUtil;
import ch.swift.engine.utility.settings.Settings;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.nastylion.itheorie.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PreferencesFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call builds the RecyclerView, so getListView is only usable after it. The
		// list's parent gets bottom padding of bottom_navigation_padding, and with clipToPadding
		// off the last rows can still scroll into that space.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// add bottom navigationbar padding
		RecyclerView lv = getListView();
		if (lv != null) {
			ViewGroup vg = (ViewGroup) lv.getParent();
			if (StaticUtil.hasLollipop()) {
				lv.setNestedScrollingEnabled(true);
			}
			lv.setClipToPadding(false);
			vg.setPadding(0, 0, 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.bottom_navigation_padding));
		}
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//ASSET PACKS
		if (Config.getInstance().isExtension()) {
			addPreferencesFromResource(R.xml.preferences_extension);
			Preference downloadPref = findPreference("download");
			if (downloadPref != null) {
				final String extensionName = Config.getInstance().getExtensionName();

				/*In all cases: whether asset pack has already been downloaded or not, use AssetPackManager to get the status of the asset pack.*/
				AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(getContext());

				// Asks for the state of the single pack named by the extension name; the result is
				// read later in the listener, keyed by that same name.
				Task<AssetPackStates> task = assetPackManager.getPackStates(Collections.singletonList(extensionName));

				task.addOnCompleteListener((task1)-> {
					try {
						// getResult throws RuntimeExecutionException when the state request
						// failed; the catch below then hides the download preference.
						AssetPackState ourState = task1.getResult().packStates().get(extensionName);

						// add summary when we know the pack-state
						downloadPref.setSummary("Download Status: " + ourState.transferProgressPercentage() + "%");

						// An already installed pack shows the ready text and returns before a
						// click listener is attached, so tapping it then does nothing.
						// The preference's context stays valid when the screen is left before an
						// answer comes.
						if (ourState.status() == AssetPackStatus.COMPLETED) {
							downloadPref.setTitle(downloadPref.getContext().getString(R.string.settings_extension_download_ready_title));
							downloadPref.setSummary(downloadPref.getContext().getString(R.string.settings_extension_download_ready_desc));
							return;
						}

						// A tap starts a fetch of the single extension pack. The summary then
						// reports only whether the fetch request was accepted or failed, not live
						// progress.
						downloadPref.setOnPreferenceClickListener((p) -> {
							AssetPackManager assetPackManager2 = AssetPackManagerFactory.getInstance(getContext());
							Task<AssetPackStates> task2 = assetPackManager2.fetch(Collections.singletonList(extensionName));
							task2.addOnCompleteListener((task3)-> {
								if (task3.isSuccessful()) {
									downloadPref.setSummary("Download started... ");
								} else {
									downloadPref.setSummary("Download failed... ");
								}
							});
							return true;
						});

						if (ourState.status() == AssetPackStatus.COMPLETED) {
							downloadPref.setSummary("Status: COMPLETED");
						} else if (ourState.status() == AssetPackStatus.CANCELED) {
							downloadPref.setSummary("Status: CANCELED");
						} else if (ourState.status() == AssetPackStatus.DOWNLOADING) {
							downloadPref.setSummary("Status: DOWNLOADING");
							// Example: 25 of 200 bytes gives 12.5. When the total is 0 or less the
							// divisor becomes 1, so the division never divides by zero.
							double percent = 100.0 * (double) ourState.bytesDownloaded() / (double) (ourState.totalBytesToDownload() > 0 ? ourState.totalBytesToDownload() : 1);
							Log.i("ASSET", "PercentDone=" + String.format("%.2f", percent));
							Toast.makeText(downloadPref.getContext(), "Downloaded: " + String.format("%.2f", percent), Toast.LENGTH_LONG).show();
						} else if (ourState.status() == AssetPackStatus.FAILED) {
							downloadPref.setSummary("Status: FAILED");
							Log.e("ASSET", "error code" + ourState.errorCode());
						} else if (ourState.status() == AssetPackStatus.NOT_INSTALLED) {
							downloadPref.setSummary("Status: NOT_INSTALLED");
						} else if (ourState.status() == AssetPackStatus.PENDING) {
							downloadPref.setSummary("Status: PENDING");
						} else if (ourState.status() == AssetPackStatus.TRANSFERRING) {
							downloadPref.setSummary("Status: TRANSFERRING");
						} else if (ourState.status() == AssetPackStatus.UNKNOWN) {
							downloadPref.setSummary("Status: UNKNOWN");
						} else if (ourState.status() == AssetPackStatus.WAITING_FOR_WIFI) {
							downloadPref.setSummary("Status: WAITING_FOR_WIFI");
						}
					} catch (RuntimeExecutionException e) {
						// On failure the message is logged and shown, and the download row is
						// hidden for the rest of this screen's life.
						Log.d("MainActivity", e.getMessage());
						Toast.makeText(downloadPref.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						downloadPref.setVisible(false);
					}
				});
			}
		}

		//LICENCE
		if (Config.getInstance().isUseLicenceCodes()) {
			addPreferencesFromResource(R.xml.preferences_licence);

			Preference pref = findPreference("licence");
			if (pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(final Preference preference) {
						PreferencesFragment.this.chooseSet();
						return true;
					}
				});

				// The pattern uses hh, so the validity time is printed on a 12-hour clock with no
				// AM/PM marker.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy - hh:mm", Locale.getDefault());

				// Without a stored container the preference keeps the title and summary from the
				// XML.
				final LicenceContainer licenceContainer = Settings.getCurrentLicenseContainer(getActivity());

				if (licenceContainer != null) {
					pref.setTitle(licenceContainer.getIssuer());
					pref.setSummary(String.format(getString(R.string.licence_settings_desc), sdf.format(new Date(licenceContainer.getValidUntil()))));
				}
			}

			Preference revoke = findPreference("revoke");
			if (revoke != null) {
				// When Config's getIsLogging is false, revoke is taken out of the licencegroup
				// category; otherwise a tap stores a null licence container.
				if (!Config.getInstance().getIsLogging()) {
					PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("licencegroup");
					if (preferenceCategory != null) {
						preferenceCategory.removePreference(revoke);
					}
				} else {
					revoke.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Settings.storeLicenseContainer(null);

							return true;
						}
					});
				}
			}
		}

		// Every time the fragment is created a new listener is added to the Application, and
		// onSetChanged refreshes the set row through the same findPreference lookup used on
		// resume.
		if (this.getActivity() != null && this.getActivity().getApplication() != null) {
			((Application)(this.getActivity().getApplication())).addBillingListener(new Application.IBillingListener() {
				@Override
				public void onFeatureConsumed(boolean consumed) {

				}

				@Override
				public void onSetChanged(Set set) {
					updateSet(findPreference("set"));
				}
			});
		}

		// The preferences are appended in call order, so any app-specific screen shows above the
		// base preferences.
		if (Config.getInstance().getPreferenceResource() > 0) {
			addPreferencesFromResource(Config.getInstance().getPreferenceResource());
		}
		addPreferencesFromResource(R.xml.preferences_base);

		//apply values
		if (Config.getInstance().getPreferenceResource() != 0) {
			// Writes the XML default values into the default SharedPreferences; with readAgain
			// false they are applied only if defaults have never been set before.
			PreferenceManager.setDefaultValues(getActivity(), Config.getInstance().getPreferenceResource(), false);
		}

		// Must come after every addPreferencesFromResource call, since setupListener finds
		// preferences by key and a key not yet added returns null and is skipped.
		setupListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the selected set on every resume, so a set changed in another screen shows here
		// on return.
		updateSet(findPreference("set"));
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void setupListener() {
		final Preference build = findPreference("build");
		if (build != null) {
			// mutate gives this icon its own drawable state, so the tint does not reach other
			// users of the same vector resource.
			Drawable infoIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_info_outline_black_24dp, getActivity().getTheme()).mutate();
			DrawableCompat.setTint(infoIcon, ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
			build.setIcon(infoIcon);
			build.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					PreferencesFragment.this.startWeb();
					return true;
				}
			});
			try {
				PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				String versionName = pInfo.versionName;
				// The summary shows the installed package's versionName; if the package lookup
				// fails, the summary stays as in the XML.
				build.setSummary("Version " + versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		Preference set = findPreference("set");
		if (set != null && getActivity() != null) {
			updateSet(set);

			VectorDrawableCompat setIcon = (VectorDrawableCompat) VectorDrawableCompat.create(getResources(), R.drawable.ic_repeat_black_24dp, getActivity().getTheme()).mutate();
			setIcon.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
			set.setIcon(setIcon);

			set.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					PreferencesFragment.this.chooseSet();
					return true;
				}
			});
		}

		Preference helpLanguage = findPreference("helplanguage");
		if (helpLanguage != null) {
			helpLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String language = (String) newValue;
					// Stores the chosen language and marks help language active before the import
					// starts, so the import reads the new setting.
					Settings.helpLanguage.set(language);
					Settings.helpLanguageActive.set(true);
					new DatabaseImportTask().execute();
					// Returning true lets the preference keep the new value as well.
					return true;
				}
			});
		}

		Preference rate = findPreference("rate");
		if (rate != null) {
			VectorDrawableCompat rateIcon = (VectorDrawableCompat) VectorDrawableCompat.create(getResources(), R.drawable.ic_rate, getActivity().getTheme()).mutate();
			rateIcon.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
			rate.setIcon(rateIcon);
			rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					HomeActivity.showRateDialog(getActivity(), true);
					return true;
				}
			});
			rate.setTitle(String.format(getString(R.string.rate), getString(R.string.app_name)));
		}

		Preference feedback = findPreference("feedback");
		if (feedback != null) {
			VectorDrawableCompat feedbackIcon = (VectorDrawableCompat) VectorDrawableCompat.create(getResources(), R.drawable.ic_new_email, getActivity().getTheme()).mutate();
			feedbackIcon.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
			feedback.setIcon(feedbackIcon);
			feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					AActivity.showFeedback(getActivity());
					return true;
				}
			});
		}
		refreshLogin();
	}

	private void chooseSet() {

		if (getActivity() == null) {
			return;
		}

		// Shows the set picker as a dialog on the activity's fragment manager under the tag
		// SetFragment.
		SetFragment.newInstance().show(getActivity().getSupportFragmentManager(), "SetFragment");
	}

	/**
	 * Public so the host activity can call it after a sign-in or sign-out; the title reflects
	 * Settings.userIsLoggedIn at the moment of the call.
	 */
	public void refreshLogin() {
		Preference login = findPreference("login");
		if (login != null && this.getActivity() != null && !this.getActivity().isFinishing()) {
			VectorDrawableCompat loginIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_person_black_24dp, getActivity().getTheme());
			if (loginIcon != null) {
				loginIcon = (VectorDrawableCompat) loginIcon.mutate();
				loginIcon.setTint(ContextCompat.getColor(getActivity(), R.color.interactive_text_dark));
				login.setIcon(loginIcon);
			}

			if (Settings.userIsLoggedIn.get()) {
				login.setTitle(getString(R.string.drawer_logout));
			} else {
				login.setTitle(getString(R.string.drawer_login));
			}
			login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The login state is read again on each tap, so the action taken matches the
					// current state even if the title was set earlier. The host activity must be
					// an AActivity.
					if (Settings.userIsLoggedIn.get()) {
						((AActivity) getActivity()).forceSignedOut();
					} else {
						((AActivity) getActivity()).startSignIn();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Sets the summary to the name of the stored set. The stored code from the set key, or
	 * Config's default set, is matched against the codes of all sets from the database.
	 */
	private void updateSet(Preference set) {
		String thesetselected;
		if (set != null && getActivity() != null) {
			SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			thesetselected = prfs.getString("set", Config.getInstance().getDefaultSet());
			try {
				DatabaseHelper dbh = new DatabaseHelper(getActivity());
				List<Set> sets = dbh.getSetDao().getAll();
				CharSequence[] items = new CharSequence[sets.size()];
				CharSequence[] sid = new CharSequence[sets.size()];
				for (int i = 0; i < sets.size(); i++) {
					items[i] = sets.get(i).getName("");
					sid[i] = sets.get(i).getCode();
				}
				int indexsidsel = -1;
				for (int i = 0; i < sid.length; i++) {
					// The first set whose code equals the stored one is taken. Example: with codes
					// A, B, C and B stored, the index is 1 and the summary becomes the second
					// set's name.
					if (sid[i].equals(thesetselected)) {
						indexsidsel = i;
						break;
					}
				}
				// With no match the summary is left as it was.
				if (indexsidsel != -1) {
					set.setSummary(items[indexsidsel]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startWeb() {
		Intent webintent = new Intent(getActivity(), WebActivity.class);
		webintent.putExtra("BUNDLE_ASSETS", true);
		// The imprint URL is a format pattern filled with the current language code.
		String imprintUrl = String.format(Config.getInstance().getImprintUrl(), Config.getInstance().getCurrentLanguage());
		//enforce french
		if (Config.getInstance().isType("pilot") && Config.getInstance().isCountry("ch") && Locale.getDefault().getLanguage().equals("fr")) {
			imprintUrl = String.format(Config.getInstance().getImprintUrl(), Locale.getDefault().getLanguage());
		}
		webintent.putExtra("BUNDLE_URL", imprintUrl);
		// The title goes in as a string resource id, not as text.
		webintent.putExtra("BUNDLE_TITLE", R.string.impressum_title);
		startActivity(webintent);
	}

	/**
	 * An inner class, so it uses the fragment's getActivity and getString. It must not be run when
	 * the fragment has no activity.
	 */
	public class DatabaseImportTask extends ADatabaseImportTask {

		private ProgressDialog progressDialog;
		private long mLastUpdateTime;
		private String mProgressMessage;
		/**
		 * Written by a pool thread and read by the import progress callbacks; it stays 0 until the
		 * question import ends and then becomes 50.
		 */
		private volatile int bigstepcounter;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(getActivity());
				// Progress values range from 0 to 100; primary progress is the big step and
				// secondary the detail within it.
				progressDialog.setMax(100);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(false);
				progressDialog.setTitle(getString(R.string.preference_help_language_category));
				progressDialog.setIcon(R.drawable.ic_playlist_add_black_24dp );
				progressDialog.setMessage(getString(R.string.load_updatingdatabase));
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(final Integer... params) {
			final long start = System.currentTimeMillis();
			final ADatabaseImportTask importTask = this;
			publishProgress(0);
			final DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
			int cores = Runtime.getRuntime().availableProcessors();
			BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
			// With 8 cores this gives 4 prestarted core threads and a cap of 8. Because the queue
			// is unbounded, no thread above the core count is started, so the two imports run side
			// by side.
			ThreadPoolExecutor executor = new ThreadPoolExecutor(cores >> 1, cores, 1, TimeUnit.SECONDS, taskQueue);

			executor.prestartAllCoreThreads();

			executor.submit(new Runnable() {
				@Override
				public void run() {
					// Only the question import moves the big step to 50; the answer import adds
					// nothing to it.
					databaseHelper.importData("question_additional", "", importTask, 0);
					bigstepcounter += 50;
				}
			});

			executor.submit(new Runnable() {
				@Override
				public void run() {
					databaseHelper.importData("answer_additional", "", importTask, 0);
				}
			});

			// Polls every 50 ms until both imports have ended and the pool's threads are gone. An
			// interrupt is only logged, and waiting continues.
			executor.shutdown();
			while (!executor.isTerminated()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Sets the primary bar to 100 once both imports have ended.
			publishProgress(100);
			Log.d("DEBUG", "import time: " + ((System.currentTimeMillis() - start) / 1000) + "s on cores: " + cores);
			return null;
		}

		@Override
		public void publishProgress(final String type, final int progress, final int total, final int current) {
			if ((System.currentTimeMillis() - mLastUpdateTime) > 500) {
				if (type.equalsIgnoreCase("question_additional")) {
					mProgressMessage = getString(R.string.question_title) + ": " + String.valueOf(current) + "/" + String.valueOf(total);
				} else {
					mProgressMessage = getString(R.string.answer_title) + ": " + String.valueOf(current) + "/" + String.valueOf(total);
				}
				int currentprogress = progress;
				if (bigstepcounter > 0) {
					// Once the question import has finished, the detail progress is squeezed into
					// the upper half. Example: progress 40 gives 40 / 2 + 50 = 70.
					currentprogress = (int) ((progress / 2.0f + 50));
				}
				mLastUpdateTime = System.currentTimeMillis();
				// Sends two values: the big step (0 or 50) as primary and the adjusted progress as
				// secondary.
				super.publishProgress(bigstepcounter, currentprogress);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressDialog != null) {
				// values[0] is primary progress; a single value, as from publishProgress(0) or
				// (100), leaves the secondary bar unchanged.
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
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				// check if dismissed
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
