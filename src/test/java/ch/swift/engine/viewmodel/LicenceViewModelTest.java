/*
 * Types codes into the licence screen and checks whether the outcome appears as an error on the
 * password field or as a toast. The server at the configured licence URL is either a
 * LicenceServer, a JDK HttpServer that answers the static answer string with status 200, or
 * nothing at all. Each case checks that the app is still not licensed afterwards. The last test
 * checks that the scan camera opens and that back hides it before the screen closes.
 */
package ch.swift.engine.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ch.swift.engine.activity.LicenceActivity;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;

import com.nastylion.itheorie.R;
import com.otaliastudios.cameraview.CameraView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.LicenceServer;

/**
 * A code typed into the licence screen and sent: the server's refusal, a code of the wrong size,
 * no server, and the outcome shown for each answer the server may give.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "de")
public class LicenceViewModelTest {

    /** What the test's server answers in eachAnswerShowsItsOutcome. */
    private static volatile String answer;

    /**
     * Each round advances the main looper by 100 ms of scheduled time and then sleeps 20 ms of
     * real time, giving work on other threads a chance to finish. It gives up after 30 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // the field shows its error once the shake animation has ended
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private LicenceActivity mActivity;

    private EditText openLicenceScreen() {
        // Keeps the activity in mActivity so the scan test can reach its views and its back
        // handling.
        mActivity = Robolectric.buildActivity(LicenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.findViewById(R.id.password);
    }

    /** Types the code and taps unlock; returns the error the field then shows. */
    private static String sendForError(EditText field, String code) throws InterruptedException {
        // Clears the earlier error first; otherwise waitFor would return at once with the previous
        // message.
        field.setError(null);
        field.setText(code);
        field.getRootView().findViewById(R.id.btnUnlock).performClick();
        waitFor(() -> field.getError() != null);
        return field.getError().toString();
    }

    /** Types the code and sends it from the keyboard; returns the toast then shown. */
    private static String sendForToast(EditText field, String code) throws InterruptedException {
        // Clears earlier toasts so that only the toast from this send is returned.
        ShadowToast.reset();
        field.setText(code);
        // Sends the field's own IME action, the path of the keyboard's action key rather than the
        // button.
        field.onEditorAction(field.getImeOptions());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void codeRefusedByServerShowsItsError() throws Exception {
        // Starts a LicenceServer on the configured URL and stops it in finally, so the next test
        // can bind the same address.
        LicenceServer server = new LicenceServer(Config.getInstance().getLicenceServerUrl());
        try {
            EditText field = openLicenceScreen();
            // The 8-character code is refused by the server, as an error on the field, with no
            // toast and no licence.
            assertEquals(string(R.string.licence_code_error_licence_wrong), sendForError(field, "ABCD1234"));
            assertNull(ShadowToast.getTextOfLatestToast());
            assertFalse(Settings.isLicenced(RuntimeEnvironment.getApplication()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutServerAWrongSizedCodeIsRefusedAtOnceAndOtherCodesGetNoAnswer() throws Exception {
        EditText field = openLicenceScreen();
        // too short: refused without asking the server (which would be -1 here)
        assertEquals(string(R.string.licence_code_error_licence_wrong), sendForError(field, "AB12"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.licence_code_error_licence_wrong),
                sendForError(field, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An 8-character code is sent, and with no server the failure shows as the internet toast.
        assertEquals(string(R.string.licence_code_error_licence_wrong_internet), sendForToast(field, "ABCD1234"));
        assertFalse(Settings.isLicenced(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void eachAnswerShowsItsOutcome() throws Exception {
        URI url = URI.create(Config.getInstance().getLicenceServerUrl());
        // Binds to the host and port of the configured URL and serves its path. Every request gets
        // status 200 with whatever answer holds at that moment. The field is volatile because the
        // handler reads it on the server's thread.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            EditText field = openLicenceScreen();
            String[][] errors = {
                    {"{\"errorcode\":102}", string(R.string.licence_code_error_licence_wrong)},
                    {"{\"errorcode\":103}", string(R.string.licence_code_outdated)},
                    {"{\"errorcode\":104}", string(R.string.licence_code_error_wrong_attempts)},
                    {"{\"errorcode\":105}", string(R.string.licence_code_other_device)},
                    // an answer without error code and without a valid licence
                    {"{\"issuer\":\"x\",\"validUntil\":1}", string(R.string.licence_code_error_licence_wrong)},
            };
            for (String[] error : errors) {
                answer = error[0];
                // The answer itself is the assertion message, so a failure names the case.
                assertEquals(error[0], error[1], sendForError(field, "ABCD1234"));
            }
            // These outcomes appear as toasts instead: error code 101, an unknown code such as
            // 999, and a body that is not JSON.
            String[][] toasts = {
                    {"{\"errorcode\":101}", string(R.string.licence_code_error_time_wrong)},
                    {"{\"errorcode\":999}", string(R.string.licence_code_error_unkown)},
                    {"<html>", string(R.string.licence_code_error_licence_wrong_internet)},
            };
            for (String[] toast : toasts) {
                answer = toast[0];
                assertEquals(toast[0], toast[1], sendForToast(field, "ABCD1234"));
            }
            assertFalse(Settings.isLicenced(RuntimeEnvironment.getApplication()));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void scanShowsTheCameraAndBackClosesItBeforeTheScreen() throws Exception {
        // The camera permission is granted first so that scanning can show the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openLicenceScreen();
        View camera = mActivity.findViewById(R.id.cameraView);

        mActivity.findViewById(R.id.btnScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, camera.getVisibility());

        // The first back only hides the camera; the activity keeps running.
        mActivity.onBackPressed();
        assertEquals(View.GONE, camera.getVisibility());
        assertFalse(mActivity.isFinishing());

        // a second scan reads each frame once
        mActivity.findViewById(R.id.btnScan).performClick();
        // Reads CameraView's private frame processor list by reflection. After a second scan it
        // holds exactly one processor, not one per scan.
        Field processors = CameraView.class.getDeclaredField("mFrameProcessors");
        processors.setAccessible(true);
        assertEquals(1, ((List<?>) processors.get(camera)).size());
        // The first back hides the camera and the second finishes the activity.
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }
}
