/*
 * Plays a shipped video asset in VideoPlaybackActivity, using a Robolectric media player whose
 * media info gives every source a 10 s length. start installs that info and keeps the created
 * player. state condenses player, button, system UI and action bar into one space-separated
 * string. The single test steps through toggling, tapping, rewinding, leaving and returning,
 * playing to the end, and pressing back.
 */
package ch.swift.engine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageSwitcher;

import androidx.activity.OnBackPressedCallback;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * VideoPlaybackActivity on a shipped asset; Robolectric's media player is the decoder (10 s).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {

    /**
     * Set by the create listener when the activity makes its player; state reads the playing flag
     * and the position from it.
     */
    private MediaPlayer mPlayer;
    private ActivityController<VideoPlaybackActivity> mController;
    private final ShadowLooper mLooper = shadowOf(Looper.getMainLooper());

    private VideoPlaybackActivity start(String asset) {
        // Every data source reports a 10000 ms duration and no preparation delay, so playback can
        // reach its end within the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            mPlayer = player;
            // EMULATE makes calls made in a wrong player state behave as on a device, instead of
            // failing the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        mController = Robolectric.buildActivity(VideoPlaybackActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoPlaybackActivity.class).putExtra(VideoPlaybackActivity.VIDEO_URL, asset)).setup();
        // 200 ms of looper time lets preparation finish and playback start before the activity is
        // returned.
        mLooper.idleFor(Duration.ofMillis(200));
        return mController.get();
    }

    /** Playing, button image, seconds played, system UI hidden, action bar shown. */
    private String state(VideoPlaybackActivity activity) {
        View root = activity.findViewById(R.id.layout_root);
        // Re-dispatching the current flags runs the activity's visibility listener, so the action
        // bar catches up with the system UI before it is read.
        root.dispatchSystemUiVisibilityChanged(root.getSystemUiVisibility());
        mLooper.idle();
        // Integer division gives whole seconds: a position of 4000 ms reads 4.
        return mPlayer.isPlaying() + " " + ((ImageSwitcher) activity.findViewById(R.id.btnSwitcher)).getDisplayedChild()
                + " " + mPlayer.getCurrentPosition() / 1000 + " " + ((root.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
                + " " + activity.getSupportActionBar().isShowing();
    }

    @Test
    public void playsTogglesRewindsHidesTheSystemUiPausesWhenLeftAndEndsWith1001OrBackWith1002() {
        VideoPlaybackActivity activity = start("video/empty.mp4");
        // Right after start the string reads: playing, switcher child 1, 0 s, fullscreen flag set,
        // action bar hidden.
        assertEquals("true 1 0 true false", state(activity));
        activity.findViewById(R.id.btnSwitcher).performClick();
        assertEquals("false 0 0 true false", state(activity));
        activity.findViewById(R.id.btnSwitcher).performClick();
        mLooper.idleFor(Duration.ofSeconds(4));
        // After 4 s of play, a tap on the root clears the fullscreen flag and shows the action
        // bar, and playback continues.
        activity.findViewById(R.id.layout_root).performClick();
        assertEquals("true 1 4 false true", state(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_rewind);
        assertEquals("true 1 0 false true", state(activity));
        // Leaving and coming back leaves the player stopped with the pause image and the position
        // reading 0.
        mController.pause().stop().restart().resume();
        assertEquals("false 0 0 false true", state(activity));
        activity.findViewById(R.id.btnSwitcher).performClick();
        assertEquals("true 1 0 false true", state(activity));
        mLooper.idleFor(Duration.ofSeconds(10));
        // Ten more seconds reach the 10 s end, so the activity finishes by itself with result code
        // 1001.
        assertEquals("true 1001", activity.isFinishing() + " " + shadowOf(activity).getResultCode());
        mController.pause().stop().destroy();
        // Destroying the activity releases the player, which ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayer).getState());

        // Back finishes the activity where this callback takes over; a result set after that is lost.
        VideoPlaybackActivity back = start("video/empty.mp4");
        int[] result = new int[1];
        // Added last, this callback takes the back press first; it records the result code already
        // set and finishes the activity itself.
        back.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            public void handleOnBackPressed() {
                result[0] = shadowOf(back).getResultCode();
                back.finish();
            }
        });
        back.onBackPressed();
        // The activity is finishing and the recorded code is 1002.
        assertEquals("true 1002", back.isFinishing() + " " + result[0]);
    }
}
