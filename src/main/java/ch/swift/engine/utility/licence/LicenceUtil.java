/*
 * Checks a licence code with the licence server (Config.getLicenceServerUrl()). bindLicenceKey
 * posts "code=<code>&device=<device id>" (form encoded) on a thread of its own, reads the answer,
 * a LicenceContainer as JSON (e.g. {"errorcode":100} for a refused code), into the given
 * LicenceStatus and then notifies all threads waiting on the key string: 2 for a valid licence,
 * -1 when the server cannot be reached or its answer cannot be read, else the container's error
 * code (0 for an invalid answer without one).
 */
package ch.swift.engine.utility.licence;

import android.content.Context;
import android.util.Log;

import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LicenceUtil {

    public static final int STATUS_VALID = 2;
    public static final int STATUS_NO_ANSWER = -1;

    private static final int MIN_TOKEN_LENGTH = 6;
    private static final int MAX_TOKEN_LENGTH = 32;
    private static final int TIMEOUT_MS = 15000;

    private volatile HttpURLConnection mConnection;

    /**
     * A licence code has 6 to 32 characters, surrounding blanks not counted.
     */
    public static boolean isLicenceTokenCorrectSized(String token) {
        if (token == null) return false;
        int length = token.trim().length();
        return length >= MIN_TOKEN_LENGTH && length <= MAX_TOKEN_LENGTH;
    }

    public LicenceUtil() {
    }

    /**
     * Starts the check and returns at once; the caller waits on the key (synchronized) until the
     * status is set.
     */
    public void bindLicenceKey(final String key, final LicenceStatus status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    check(key, status);
                } finally {
                    synchronized (key) {
                        key.notifyAll();
                    }
                }
            }
        }, "licence-check").start();
    }

    /**
     * Drops the connection of a check that is still running.
     */
    public void clear() {
        HttpURLConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void check(String key, LicenceStatus status) {
        String url = Config.getInstance().getLicenceServerUrl();
        if (url == null || url.length() == 0) {
            Log.e("LICENSE", "no licence server configured");
            status.setStatusCode(STATUS_NO_ANSWER);
            return;
        }
        String answer;
        try {
            String deviceId = Config.getInstance().getDeviceId();
            String body = "code=" + URLEncoder.encode(key.trim(), "UTF-8")
                    + "&device=" + URLEncoder.encode(deviceId != null ? deviceId : "", "UTF-8");
            answer = post(url, body);
        } catch (Exception e) {
            Log.e("LICENSE", "licence server not reached: " + e);
            status.setStatusCode(STATUS_NO_ANSWER);
            return;
        }

        LicenceContainer container;
        try {
            container = LicenceContainer.fromJson(answer);
        } catch (Exception e) {
            Log.e("LICENSE", "licence answer not readable: " + e);
            status.setStatusCode(STATUS_NO_ANSWER);
            return;
        }
        if (Config.getInstance().getIsLogging()) Log.i("LICENSE", "licence answer: " + container);

        status.setLicenceContainer(container);
        if (container.getErrorcode() != null) {
            status.setStatusCode(container.getErrorcode());
        } else if (container.isValid() && container.getLicenseTypes() != null) {
            status.setStatusCode(STATUS_VALID);
        } else {
            status.setStatusCode(0);
        }
    }

    /**
     * Posts the form and returns the answer body, also for an error status (a refusal may come
     * as 4xx with a JSON body).
     */
    private String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        mConnection = connection;
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            byte[] bytes = body.getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new java.io.IOException("empty answer, HTTP " + code);
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
            mConnection = null;
        }
    }

    /**
     * Outcome of one licence check (see the class comment for the codes).
     */
    public static class LicenceStatus {

        private volatile int mStatusCode;
        private volatile LicenceContainer mLicenceContainer;

        public void setStatusCode(int statusCode) {
            mStatusCode = statusCode;
        }

        public int getStatusCode() {
            return mStatusCode;
        }

        public void setLicenceContainer(LicenceContainer licenceContainer) {
            mLicenceContainer = licenceContainer;
        }

        public LicenceContainer getLicenceContainer() {
            return mLicenceContainer;
        }

        /**
         * Stores a valid licence, with its issuer's icon, in Settings; any other outcome changes
         * nothing.
         */
        public void applyToSettings(Context context) {
            LicenceContainer container = mLicenceContainer;
            if (mStatusCode != STATUS_VALID || container == null || !container.isValid()) return;
            Settings.storeLicenseContainer(container);
            Settings.issuerIcon.set(container.getIssuerIcon());
        }
    }
}
