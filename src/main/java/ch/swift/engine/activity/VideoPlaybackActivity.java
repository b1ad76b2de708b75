/*
 * Plays a video from the app's assets, whose path arrives as the VIDEO_URL extra, on a SurfaceView
 * with controls that fade out automatically. onCreate wires SystemUiHider so a tap on the root
 * toggles the controls and action bar, then initVideo() reads the extra and calls initVideo(...),
 * which opens the asset, attaches surface callbacks and prepares the player asynchronously.
 * onPrepared sizes the surface and starts playback through togglePlayback, which keeps mIsPlaying
 * and the play/pause switcher in step. Reaching the end returns RESULT_VIDEO_COMPLETED, while back
 * or the up button returns RESULT_VIDEO_ABORTED.
 */
package ch.swift.engine.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;

import ch.swift.engine.activity.util.SystemUiHider;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

public class VideoPlaybackActivity extends AActivity {

    /**
     * Intent extra key whose value is an asset path opened with AssetManager.openFd.
     */
    public static final String VIDEO_URL = "VIDEO_URL";

    /**
     * Result codes the caller receives: completed when playback reaches the end, aborted when back
     * is pressed.
     */
    private static final int RESULT_VIDEO_COMPLETED = 1001;
    private static final int RESULT_VIDEO_ABORTED = 1002;

    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;

    /**
     * Set from the return value of initVideo(...): the same object as mMediaPlayer, or null if the
     * asset failed to open; only onConfigurationChanged reads it.
     */
    private MediaPlayer mediaPlayer;

    private SystemUiHider mSystemUiHider;

    /**
     * In portrait the surface takes the full display width and scales its height by height/width,
     * e.g. a 1280x720 video on a 1080 px wide screen gets height 1080 * 0.5625 = 607; in landscape
     * it takes the full display height and scales its width by width/height.
     */
    private static void updateLayoutParams(MediaPlayer mediaPlayer, Activity activity, SurfaceView surface) {
        if (mediaPlayer == null || activity == null || surface == null)
            return;

        ViewGroup.LayoutParams videoLayoutParams = surface.getLayoutParams();
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            float videoProportion = (float) videoHeight / (float) videoWidth;
            videoLayoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
            videoLayoutParams.height = (int) ((float) videoLayoutParams.width * videoProportion);
        } else {
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            float videoProportion = (float) videoWidth / (float) videoHeight;
            videoLayoutParams.height = activity.getWindowManager().getDefaultDisplay().getHeight();
            videoLayoutParams.width = (int) ((float) videoLayoutParams.height * videoProportion);
        }
        surface.setLayoutParams(videoLayoutParams);
    }

    /**
     * Restarts the auto-hide countdown on a touch and returns false so the touched view still
     * handles the event.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };
    Handler mHideHandler = new Handler();
    /**
     * Posted by delayedHide to hide the system UI.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * Pauses playback (the switcher shows play again, so a tap resumes it) and detaches the surface
     * whenever the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mMediaPlayer != null) {
                if (mIsPlaying) {
                    togglePlayback();
                }
                mMediaPlayer.setDisplay(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the player; the surface callbacks skip it once it is null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private MediaPlayer mMediaPlayer;

    /**
     * The asset descriptor carries an offset and length inside the APK, so all three are passed to
     * setDataSource before the descriptor is closed. If opening fails the activity finishes and
     * null is returned. The returned player is not yet prepared; playback starts only from
     * onPrepared once prepareAsync completes.
     */
    public MediaPlayer initVideo(final Activity activity, final String videoUrl, final MediaPlayer.OnCompletionListener onCompletion, MediaPlayer.OnInfoListener onInfo, boolean inExternalStorage) {

        mMediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = activity.getAssets().openFd(videoUrl);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.finish();
            return null;
        }

        final SurfaceView surfaceView = activity.findViewById(R.id.surfaceview);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The player is attached when the surface appears and detached when it goes away, with a
        // released (null) player skipped; size changes re-fit the view.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    if (mMediaPlayer != null && surfaceHolder != null) {
                        mMediaPlayer.setDisplay(surfaceHolder);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                updateLayoutParams(mMediaPlayer, activity, surfaceView);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setDisplay(null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // The video dimensions are known at this point, so the surface is shown and sized
                // to them.
                surfaceView.setVisibility(View.VISIBLE);

                updateLayoutParams(mMediaPlayer, activity, surfaceView);

                if (Config.getInstance().getIsLogging()) {
                    Log.d("DEBUG", "onPrepared: video " + player.getDuration() + "ms");
                }
                // After initialization we immediately start video
                togglePlayback();
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {

                // Hides the surface, then hands over to the caller's listener, which here sets the
                // result and finishes.
                surfaceView.setVisibility(View.GONE);

                if (onCompletion != null) {
                    onCompletion.onCompletion(player);
                }
            }
        });

        // The info listener from initVideo() returns false for every event.
        mMediaPlayer.setOnInfoListener(onInfo);

        try {
            mMediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mMediaPlayer;
    }

    private boolean mIsPlaying = false;

    /**
     * Flips between start and pause and advances the ImageSwitcher once per call, so its visible
     * image tracks mIsPlaying. It needs a non-null player; mBtnSwitcher is looked up in
     * initVideo() before the player is created, so it is already set when onPrepared calls here.
     */
    private void togglePlayback() {

        if (!mIsPlaying) {
            mMediaPlayer.start();
            mIsPlaying = true;
        } else {
            mMediaPlayer.pause();
            mIsPlaying = false;
        }

        mBtnSwitcher.showNext();
    }

    private ImageSwitcher mBtnSwitcher;
    private SurfaceView mSurfaceView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-fits the surface after rotation; with no player, updateLayoutParams returns early.
        updateLayoutParams(mediaPlayer, this, mSurfaceView);
    }

    @Override
    public void onBackPressed() {
        // Sets the aborted result before the default back handling finishes the activity.
        setResult(RESULT_VIDEO_ABORTED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View controlsView = findViewById(R.id.fullscreen_content_controls);

        final View layoutRoot = findViewById(R.id.layout_root);

        mSystemUiHider = SystemUiHider.getInstance(this, layoutRoot, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
            int mControlsHeight;
            int mShortAnimTime;

            @Override
            public void onVisibilityChange(boolean visible) {
                // Both values are read on first use and cached; zero means not yet read.
                if (mControlsHeight == 0) {
                    mControlsHeight = controlsView.getHeight() + getResources().getDisplayMetrics().heightPixels / 2;
                }
                if (mShortAnimTime == 0) {
                    mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                }
                controlsView.animate()
                        .alpha(visible ? 1 : 0)
                        .setDuration(mShortAnimTime);
                // The action bar follows the controls, and each time they appear a hide is
                // scheduled after AUTO_HIDE_DELAY_MILLIS.
                if (!visible) {
                    mActionBar.hide();
                } else {
                    mActionBar.show();
                }

                if (visible && AUTO_HIDE) {
                    // Schedule a hide().
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
            }
        });

        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSystemUiHider.toggle();
            }
        });

        initVideo();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        // Makes the status bar transparent and shows only the up arrow, with no title.
        setCurrentStatusBarColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100);
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getTitleResource() {
        return R.string.app_name;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_video_playback;
    }

    protected int getMenuResource() {
        return R.menu.play;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuResource(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the layout's home id and the platform's up id act as back, which sets the aborted
        // result; if that throws, the activity just finishes.
        if (item.getItemId() == R.id.home || item.getItemId() == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception ex) {
                ex.printStackTrace();
                finish();
            }
            return false;
        } else {
            onMenuClicked(item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }

    private void onMenuClicked(int itemId) {

        // Rewind seeks to the start without changing the play or pause state.
        if (itemId == R.id.menu_rewind) {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initVideo() {

        // Without extras the activity stays open with no player; a missing VIDEO_URL finishes it
        // instead.
        if (getIntent() == null || getIntent().getExtras() == null)
            return;


        String videoURL = getIntent().getExtras().getString(VIDEO_URL);
        if (videoURL == null) {
            finish();
            return;
        }

        mBtnSwitcher = findViewById(R.id.btnSwitcher);

        mSurfaceView = findViewById(R.id.surfaceview);

        mediaPlayer = initVideo(this, videoURL, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {

                if (Config.getInstance().getIsLogging()) {
                    Log.e("DEBUG", "VideoView onCompletion: " + videoURL);
                }

                setResult(RESULT_VIDEO_COMPLETED);
                finish();
            }
        }, new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                return false;
            }
        }, Config.getInstance().getVideoExternal());

        // The switcher doubles as the play/pause button.
        mBtnSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
    }

    private void delayedHide(int delayMillis) {
        // Removing any pending hide first means only the most recent delay counts, so repeated
        // calls keep pushing the hide back.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }
}
