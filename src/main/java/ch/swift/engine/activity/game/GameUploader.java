/*
 * Scores a finished test, sends that score to a highscore server as a form POST, fetches the
 * player's ranks as XML, and decides which achievements a test or a single reply unlocks.
 * calculateScore is static and depends only on the test and Config. uploadHighscore and
 * uploadTestAchievements each start a new thread, so the blocking HTTP post and the database reads
 * run off the caller's thread. loadHighscore instead uses the Volley queue created in the
 * constructor, which onDestroy releases. Every achievement path ends in unlockAchievement, which
 * logs when a Google API client is present and always reports the unlock to analytics.
 */
package ch.swift.engine.activity.game;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Reply;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.highscore.Rank;
import ch.swift.engine.model.highscore.Rank.Person;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.settings.Settings;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nastylion.itheorie.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class GameUploader {
    /**
     * Minimum run of passed tests, counted back from the newest chart entry, for the
     * ready-for-exam award; the green-light and flawless-race loops also use it as their window
     * size.
     */
    private static int TEST_PASSED_READY = 3;
    private static int TEST_PASSED_EXPERT = 5;

    /**
     * Seconds limit for the speed-freak award; a passed test taking 600 seconds or less qualifies.
     */
    private static final int TEST_TIME_SPEED = 600;

    /**
     * Share of correct answers, as a fraction from 0 to 1, that each of the last three tests must
     * reach for the green-light award.
     */
    private static final double TEST_PASSED_PERCENTAGE = 0.95;
    private static final int TEST_CORRECT_FLAWLESS_RACE = 3;

    private static final int QUESTION_ROW_5 = 5;
    private static final int QUESTION_ROW_10 = 10;
    private static final int QUESTION_ROW_25 = 25;

    private static final int NORMAL_LENGTH = 50;

    private static final int QUESTION_CORRECT_250 = 250;
    private static final int QUESTION_CORRECT_50 = 50;

    /**
     * Percent below this fraction earns no accuracy points; from here up, points scale linearly to
     * full at 1.0.
     */
    private static final double CUTOFF_PERCENT = 0.5;

    /**
     * The three weights sum to 1000, so a perfect 50-question test finished instantly scores 1000;
     * longer tests can score more through the length term.
     */
    private static final double WEIGHT_TIME = 200;
    private static final double WEIGHT_LENGTH = 100;
    private static final double WEIGHT_PERCENT = 700;

    private final Activity mContext;

    private RequestQueue mRequestQueue;
    private final GoogleApiClient mClientAPI;

    /**
     * Combines accuracy, speed and length into one number. Example: 50 questions, percent 0.9, 300
     * of 600 estimated seconds gives 700*0.8 + 200*0.5 + 100*1.0 = 760; the cast truncates toward
     * zero.
     */
    public static long calculateScore(final Test test) {
        final double normalizedLength = test.getCount() / (double) NORMAL_LENGTH;
        final int duration = test.getSeconds();
        final int estimatedDuration = test.getSecondsTotal();

        double percent = test.getPercent();
        // Only for country "at" and a target other than "boat", half of the specific percent is
        // added, so percent can exceed 1.0 and the accuracy term can exceed its 700 weight.
        if (Config.getInstance().isCountry("at") && !Config.getInstance().isTarget("boat")) {
            percent += test.getPercentSpecific() / 2.0;
        }

        double percentScore = 0;
        if (percent >= CUTOFF_PERCENT) {
            percentScore = (percent - CUTOFF_PERCENT) / CUTOFF_PERCENT;
        }

        // Double division, so an estimated duration of zero with positive seconds gives infinity,
        // which the clamp turns into 1.0 and a speed term of zero.
        double fastness = duration / (double) estimatedDuration;
        if (fastness > 1.0) {
            fastness = 1.0;
        }
        // Inverted so faster is better: taking the full estimate or longer scores 0 for speed,
        // finishing instantly scores 1.
        fastness = 1.0 - fastness;
        return (long) (WEIGHT_PERCENT * percentScore + fastness * WEIGHT_TIME + normalizedLength * WEIGHT_LENGTH);
    }

    public GameUploader(final Activity context, final GoogleApiClient clientAPI) {
        super();

        mContext = context;
        mClientAPI = clientAPI;
        try {
            // Exceptions are only printed, leaving the queue null; loadHighscore checks for that
            // and reports it to analytics instead of sending.
            mRequestQueue = Volley.newRequestQueue(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking POST of an already encoded form body; any failure, including network errors, is
     * printed and turned into a null return, so callers must run it off the UI thread and expect
     * null.
     */
    public static HttpResponse getInputStreamFromUrl(final String url, final String paramString) {
        try {
            final HttpClient httpclient = new DefaultHttpClient();
            final HttpPost httppost = new HttpPost(url);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            final StringEntity tmp = new StringEntity(paramString);
            httppost.setEntity(tmp);
            // Execute HTTP Post Request
            return httpclient.execute(httppost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stops the queue, cancels requests tagged with the activity and clears the response cache; a
     * null queue throws inside the try and is only printed.
     */
    public void onDestroy() {
        try {
            mRequestQueue.stop();
            mRequestQueue.cancelAll(mContext);
            final Cache cache = mRequestQueue.getCache();
            if (cache != null) {
                cache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(final int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Runs on the thread started by uploadHighscore, so the blocking server post here does not
     * stall the caller.
     */
    private void uploadHighscoreAsync(final double score, final String udid) {
        sendHighScoreGoogle(score);
        if (Config.getInstance().isScoreEnabled()) {
            sendHighScoreOurServer(score, udid);
        }
    }


    /**
     * With a client present, this only writes the score to the log; nothing is sent from here.
     */
    private void sendHighScoreGoogle(final double score) {
        if (mClientAPI != null) {
            try {
                Log.e("GameHelper", "Upload score to google: " + score);
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsWrapper.track("EXPECTION_GOOGLE_HISCORE_UPLOAD");
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * if MD5 is unavailable.
     */
    public String stringToMD5(final String s) {
        try {
            // Create MD5 Hash
            final MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            final byte messageDigest[] = digest.digest();

            // Create Hex String
            final StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // OR-ing 0x100 forces a three-digit hex string, and dropping the first digit keeps
                // exactly two: byte 0x0a becomes "10a", then "0a".
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3));
            }
            return hexString.toString();

        } catch (final NoSuchAlgorithmException e) {
        }
        return null;
    }

    private void sendHighScoreOurServer(final double score, final String udid) {
        final String url = Config.getInstance().getScoreServerUrlAdd() + "add";
        final String postString = getPostString(udid, score);

        final Boolean isLogging = Config.getInstance().getIsLogging();
        // When logging is enabled, the request is only logged and never posted, so debug builds
        // leave the server untouched.
        if (isLogging) {
            Log.e("DEBUG", "URL:" + url);
            Log.e("DEBUG", "POST:" + postString);
            Log.e("DEBUG", "NOT SEND WE ARE IN DEBUG MODE!");
        } else {
            try {
                final HttpResponse responcePOST = getInputStreamFromUrl(url, postString);
                // Only the response stream is read here; the HTTP status is not checked.
                final InputStream is = responcePOST.getEntity().getContent();
                if (isLogging) {
                    final BufferedReader r = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    while ((line = r.readLine()) != null) {
                        Log.e("DEBUG", "RESULT: " + line);
                    }
                    Log.e("DEBUG", "RESULT DONE");
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the form body the server's add endpoint expects; a null email or user name becomes an
     * empty string, and the configured app id, when set, replaces the package name.
     */
    private String getPostString(final String udid, final double score) {
        String email = Settings.email.get();
        if (email == null) {
            email = "";
        }

        final String token = "<SCORE_TOKEN_SALT>";
        final String country = Config.getInstance().getCountry();

        final String defaultAppsName = mContext.getPackageName();
        String appId = defaultAppsName;
        if (Config.getInstance().getScoreServerAppID() != null) {
            appId = Config.getInstance().getScoreServerAppID();
        }

        final String playerEncryptName = Settings.userName.get();
        String player = "";

        if (playerEncryptName != null) {
            player = playerEncryptName;
        }

        // String.valueOf keeps the double form, so 760 is sent as "760.0"; the hash below and the
        // score field use this same text, so both must stay identical.
        final String scoreAsString = String.valueOf(score);

        // md5(score . ":" . token . ":" . udid)
        final String tokenToEncrypt = scoreAsString + ":" + token + ":" + udid;

        // Player and email are encoded and may hold "%XX" escapes, so the placeholders are "{n}", which no value holds.
        String POSTString = "highscore[token]={1}&highscore[player]={2}&highscore[score]={3}&highscore[udid]={4}&highscore[email]={5}&highscore[country]={6}&highscore[appid]={7}";
        // The server checks this uppercase MD5 of "score:token:udid"; changing any of the three
        // values or their order invalidates it.
        POSTString = POSTString.replace("{1}", stringToMD5(tokenToEncrypt).toUpperCase());
        POSTString = POSTString.replace("{2}", Uri.encode(player));
        POSTString = POSTString.replace("{3}", scoreAsString);
        // The udid, country and app id go in unencoded, so they must already be safe in a form
        // body; only player and email are escaped.
        POSTString = POSTString.replace("{4}", udid);
        POSTString = POSTString.replace("{5}", Uri.encode(email));
        POSTString = POSTString.replace("{6}", country.toLowerCase());
        POSTString = POSTString.replace("{7}", appId);
        return POSTString;
    }

    /**
     * Asks the server for up to 100 rank rows of this player and hands each one found to the
     * feedback by its scope letter; every parse or network failure ends in onNoRanksFound.
     */
    public void loadHighscore(final String udid, final HighscoreFeedback aFeedback) {

        String email = Settings.email.get();
        if (email == null) {
            email = "";
        }

        String urlParams = "RankOfPlayer?country=%1&appid=%2&code=%3&email=%4&rows=100";
        urlParams = urlParams.replace("%1", Config.getInstance().getCountry().toLowerCase());
        // Concatenation with an empty string turns a null app id into the text "null" instead of
        // throwing.
        urlParams = urlParams.replace("%2", Config.getInstance().getScoreServerAppID() + "");
        urlParams = urlParams.replace("%3", udid);
        // Email is the last value inserted and is percent-encoded, so its "%XX" escapes cannot be
        // taken for one of the earlier "%n" placeholders.
        urlParams = urlParams.replace("%4", Uri.encode(email));

        final String url = Config.getInstance().getScoreServerUrlAdd() + urlParams;

        if (Config.getInstance().getIsLogging()) {
            Log.e("DEBUG", "URL:" + url);
        }

        final Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                // Simple XML maps the response body onto Rank; malformed XML throws and is caught
                // below.
                final Serializer serializer = new Persister();
                try {
                    final Rank rank = serializer.read(Rank.class, response);
                    final List<Person> persons = rank.getPersons();
                    if (persons != null) {
                        // Feedback for found ranks is posted to the activity's UI thread, while
                        // onNoRanksFound is called directly from the listener's thread.
                        mContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                for (int i = 0; i < persons.size(); i++) {
                                    final Person aPerson = persons.get(i);
                                    if (aPerson != null) {
                                        if (aPerson.getScope() != null) {
                                            if (Config.getInstance().getIsLogging()) {
                                                Log.e("DEBUG", "" + aPerson.toString());
                                            }

                                            // Scope letters are matched ignoring case; entries
                                            // with any other letter or no scope are skipped
                                            // without any callback.
                                            if (aPerson.getScope().equalsIgnoreCase("d")) {
                                                aFeedback.onDayReceived(aPerson);
                                            } else if (aPerson.getScope().equalsIgnoreCase("w")) {
                                                aFeedback.onWeekReceived(aPerson);
                                            } else if (aPerson.getScope().equalsIgnoreCase("m")) {
                                                aFeedback.onMonthReceived(aPerson);
                                            } else if (aPerson.getScope().equalsIgnoreCase("y")) {
                                                aFeedback.onYearReceived(aPerson);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        Log.e("DEBUG", "No ranks available");
                        aFeedback.onNoRanksFound();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    aFeedback.onNoRanksFound();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                error.printStackTrace();
                aFeedback.onNoRanksFound();
            }
        };

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, responseListener, errorListener);
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        if (mRequestQueue != null) {
            mRequestQueue.add(stringRequest);
        } else {
            AnalyticsWrapper.track("GAMEUPLOADER_REQUESTQUEUE_NULL_VOLLEY");
        }
    }

    /**
     * Takes the achievement's resource string, not its analytics key; the analytics event is sent
     * whether or not a Google client is present.
     */
    public void unlockAchievement(final String achievement) {
        if (mClientAPI != null) {
            try {
                if (Config.getInstance().getIsLogging()) {
                    Log.e("GameHelper", "Achievement unlock: " + achievement);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsWrapper.track("EXPECTION_GOOGLE_UNLOCK_ACHIEVEMENT");
            }
        }
        trackAchievment(achievement);
    }

    /**
     * An empty or null string is ignored; anything else is added to the stored achievements in
     * Settings.
     */
    private void showAchievmentsUnlockedDialog(final String achievements) {
        if (achievements != null && achievements.length() > 0) {
            Settings.addAchievements(achievements);
        }
    }


    /**
     * Maps the resource string back to a fixed analytics key by comparing with each known
     * achievement string; an unmatched value leaves the key null, and the event is still sent.
     */
    private void trackAchievment(final String achivment) {
        String achievementUnlockedString = null;
        final Props props = new Props();

        if (achivment.equals(getString(R.string.achievement_ready_for_exam))) {
            achievementUnlockedString = "achievement_ready_for_exam";
        } else if (achivment.equals(getString(R.string.achievement_flawless_lap))) {
            achievementUnlockedString = "achievement_flawless_lap";
        } else if (achivment.equals(getString(R.string.achievement_green_light_for_exam))) {
            achievementUnlockedString = "achievement_green_light_for_exam";
        } else if (achivment.equals(getString(R.string.achievement_ready_for_exam))) {
            achievementUnlockedString = "achievement_ready_for_exam";
        } else if (achivment.equals(getString(R.string.achievement_expert))) {
            achievementUnlockedString = "achievement_expert";
        } else if (achivment.equals(getString(R.string.achievement_flawless_race))) {
            achievementUnlockedString = "achievement_flawless_race";
        } else if (achivment.equals(getString(R.string.achievement_speed_freak))) {
            achievementUnlockedString = "achievement_speed_freak";
        } else if (achivment.equals(getString(R.string.achievement_10_in_a_row))) {
            achievementUnlockedString = "achievement_10_in_a_row";
        } else if (achivment.equals(getString(R.string.achievement_25_in_a_row))) {
            achievementUnlockedString = "achievement_25_in_a_row";
        } else if (achivment.equals(getString(R.string.achievement_5_in_a_row))) {
            achievementUnlockedString = "achievement_5_in_a_row";
        } else if (achivment.equals(getString(R.string.achievement_learner))) {
            achievementUnlockedString = "achievement_learner";
        }
        props.put("Unlocked", achievementUnlockedString);

        AnalyticsWrapper.track("Achievement", props);
        if (Config.getInstance().getIsLogging()) {
            Log.e("GameHelper", "Achievements Unlocked: " + achievementUnlockedString);
        }
    }


    /**
     * Returns at once; the upload, including any blocking network call, runs on a new unmanaged
     * thread each call.
     */
    public void uploadHighscore(final double score, final String udid) {
        new Thread() {
            @Override
            public void run() {
                uploadHighscoreAsync(score, udid);
            }
        }.start();
    }

    public void uploadTestAchievements(final Test test, final DatabaseHelper helper) {
        new Thread() {
            @Override
            public void run() {
                uploadTestAchievementsAsync(test, helper);
            }
        }.start();
    }

    private void uploadTestAchievementsAsync(final Test test, final DatabaseHelper helper) {
        // Only a completed, passed test of a non-guest user can unlock test achievements; anything
        // else returns without effect.
        if (!test.getIsGuest() && test.getIsCompleted() && test.isPassed()) {
            List<Test> testChart;
            try {
                // A database failure leaves the chart null, which skips every streak check but
                // still allows the speed and flawless-lap awards.
                testChart = helper.getTestDao(true).getTestsChart();
            } catch (final SQLException e) {
                e.printStackTrace();
                testChart = null;
            }

            if (test.getSeconds() <= TEST_TIME_SPEED) {
                unlockAchievement(getString(R.string.achievement_speed_freak));
            }

            // Test achievements
            int streak = 0;
            int counter = 0;
            // Ready for exam: 3 times in a row.
            if (testChart != null && testChart.size() > 3) {
                streak = 0;
                counter = 0;
                for (int i = testChart.size() - 1; i >= 0; i--) {
                    final Test t = testChart.get(i);
                    if (t != null && t.isPassed()) {
                        // Counts consecutive passed tests from the newest; the first failed or
                        // null entry ends the run. Example: passed flags F,T,T,T,T give 4, enough
                        // for ready-for-exam but not expert.
                        streak++;
                    } else {
                        break;
                    }
                }
                if (streak >= TEST_PASSED_READY) {
                    unlockAchievement(getString(R.string.achievement_ready_for_exam));
                }

                // Exact equality: expert is awarded only when the run is exactly five, not six or
                // more.
                if (streak == TEST_PASSED_EXPERT) {
                    unlockAchievement(getString(R.string.achievement_expert));
                }

                // Green for exam: 3 times in a row above 95%
                streak = 0;
                counter = 0;
                for (int i = testChart.size() - 1; i > 0; i--) {
                    final Test t = testChart.get(i);
                    counter++;
                    if (t != null && t.isPassed() && t.getPercent() >= TEST_PASSED_PERCENTAGE) {
                        streak++;
                    } else {
                        break;
                    }
                    // Stops after the three newest tests, so streak can reach at most three and
                    // green light needs all three at 95 percent or more.
                    if (counter == TEST_PASSED_READY) {
                        break;
                    }
                }
                if (streak == TEST_PASSED_READY) {
                    unlockAchievement(getString(R.string.achievement_green_light_for_exam));
                }
            }
            // Flawless lap: Solve a test with all questions correct.
            if (isAllinTestCorrect(test)) {
                unlockAchievement(getString(R.string.achievement_flawless_lap));
            }

            // Flawless race: Solve three flawless laps.
            if (testChart != null && testChart.size() > 3) {
                streak = 0;
                counter = 0;
                // Same three-test window as above, but each test must have every reply correct.
                for (int i = testChart.size() - 1; i > 0; i--) {
                    final Test t = testChart.get(i);
                    counter++;

                    if (t != null && isAllinTestCorrect(t)) {
                        streak++;
                    } else {
                        break;
                    }
                    if (counter == TEST_PASSED_READY) {
                        break;
                    }
                }
                if (streak == TEST_CORRECT_FLAWLESS_RACE) {
                    unlockAchievement(getString(R.string.achievement_flawless_race));
                }

            }
        }
    }

    /**
     * A null test or reply list counts as not flawless; an empty reply list counts as flawless,
     * since no reply is wrong.
     */
    private boolean isAllinTestCorrect(final Test t) {
        boolean isAllCorrect = true;
        if (t == null) {
            return false;
        }
        final List<Reply> replies = t.getReplies();
        if (replies == null) {
            return false;
        }
        for (int i = 0; i < replies.size(); i++) {
            final Reply r = replies.get(i);
            if (r.getIsCorrect() == false) {
                isAllCorrect = false;
                break;
            }
        }
        return isAllCorrect;
    }

    /**
     * Called per answered reply on the caller's thread, including a database count. Awards fire
     * only when a count hits an exact value, so each threshold triggers once as the count passes
     * it.
     */
    public void uploadQuestionAchievements(final Test test, final Reply reply, final DatabaseHelper helper) {
        if (test != null) {
            int streak = 0;
            // Count question streak.
            final List<Reply> replies = test.getReplies();
            // If the reply is not in the list, indexOf returns -1, the loop never runs, and the
            // streak stays zero.
            final int replyIndex = replies.indexOf(reply);
            // Counts correct replies back from this one. Example: answers wrong, right, right,
            // right, right, right ending here give streak 5 and unlock five-in-a-row.
            for (int i = replyIndex; i >= 0; i--) {
                if (replies.get(i).getIsCorrect()) {
                    streak++;
                } else {
                    break;
                }
            }
            if (streak == QUESTION_ROW_5) {
                unlockAchievement(getString(R.string.achievement_5_in_a_row));
            }
            if (streak == QUESTION_ROW_10) {
                unlockAchievement(getString(R.string.achievement_10_in_a_row));
            }
            if (streak == QUESTION_ROW_25) {
                unlockAchievement(getString(R.string.achievement_25_in_a_row));
            }

            // Count correct questions
            try {
                // Counts correct answers stored in the database, not just in this test; 50 unlocks
                // learner and 250 unlocks expert, the same award as the five-test pass streak.
                final int countCorrect = helper.getReplyDao().getNumberOfCorrectAnswers();

                if (countCorrect == QUESTION_CORRECT_50) {
                    unlockAchievement(getString(R.string.achievement_learner));
                }

                if (countCorrect == QUESTION_CORRECT_250) {
                    unlockAchievement(getString(R.string.achievement_expert));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /****************************** PUBLIC INTERFACE *********************************/

    public interface HighscoreFeedback {

        /**
         * Receives the player's daily rank entry, on the activity's UI thread.
         */
        public void onDayReceived(Person aPerson);

        /**
         * Receives the weekly rank entry, on the UI thread.
         */
        public void onWeekReceived(Person aPerson);

        /**
         * Receives the monthly rank entry, on the UI thread.
         */
        public void onMonthReceived(Person aPerson);

        /**
         * Receives the yearly rank entry, on the UI thread.
         */
        public void onYearReceived(Person aPerson);

        /**
         * Called when the response has no persons, cannot be parsed, or the request fails; it is
         * not posted to the UI thread.
         */
        public void onNoRanksFound();

    }
}
