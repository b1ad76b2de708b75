/*
 * Robolectric test for NotySender, which either posts a notification at once under a tag and id or
 * schedules an alarm whose firing makes NotyReceiver post under its default tag and id. sender
 * builds a fully equipped NotySender, and posted reads the notification back as one
 * space-separated string, so a single assertEquals checks every part. The test runs the immediate
 * path and then the alarm path. It checks that only the first notification exists before the alarm
 * fires.
 */
package at.valtetia.common.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import ch.swift.engine.activity.HomeActivity;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * NotySender's extras reach the manifest's NotyReceiver, which posts what they describe.
 */
@RunWith(RobolectricTestRunner.class)
public class NotySenderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Every optional part is set, including an 8 by 8 bitmap as the large picture, so posted can
     * check each one. Only the title differs between senders.
     */
    private NotySender sender(String title) {
        NotySender sender = new NotySender(mContext, title, "Text", HomeActivity.class, null, R.drawable.ic_launcher);
        sender.setBigIcon(android.R.drawable.sym_def_app_icon);
        sender.setActionButton1(R.drawable.ic_learn_normal, "Lernen", HomeActivity.class, null);
        sender.setActionButton2(R.drawable.ic_test_normal, "Test", HomeActivity.class, null);
        sender.setBigBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return sender;
    }

    /** Title, text, icons, buttons, picture, what a tap opens, the tag and id a button carries. */
    private String posted(String tag, int id) {
        // Idling the main looper runs queued work first, so a notification posted from a receiver
        // is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If nothing was posted under that tag and id, n is null and the test fails on the next
        // line.
        Notification n = shadowOf(mContext.getSystemService(NotificationManager.class)).getNotification(tag, id);
        // The four booleans stand for small icon, large icon, picture and a content intent aimed
        // at HomeActivity. The last two parts are the tag and id that the first button's intent
        // carries.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " " + (n.getSmallIcon().getResId() == R.drawable.ic_launcher) + " " + (n.getLargeIcon() != null)
                + " " + n.actions[0].title + " " + n.actions[1].title + " " + (n.extras.get(Notification.EXTRA_PICTURE) != null)
                + " " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().equals(HomeActivity.class.getName())
                + " " + shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra(NotyReceiver.INTENT_EXTRA_NOTIFICATION_TAG)
                + " " + shadowOf(n.actions[0].actionIntent).getSavedIntent().getIntExtra(NotyReceiver.INTENT_EXTRA_NOTIFICATION_ID, 0);
    }

    @Test
    public void sentAtOnceUnderItsTagAndIdOrByAlarmUnderTheDefaults() {
        NotySender sender = sender("Titel");
        sender.setTag("jetzt");
        sender.setId(7);
        sender.sendNotificationImediately();
        assertEquals("Titel Text true true Lernen Test true true jetzt 7", posted("jetzt", 7));

        // One minute ahead, so the alarm stays pending until fireAlarm.
        long time = System.currentTimeMillis() + 60000;
        // a later sender with the same request code replaces the pending one, with its own extras
        sender("Alt").sendNotification(time);
        sender("Titel").sendNotification(time);
        ShadowAlarmManager alarms = shadowOf(mContext.getSystemService(AlarmManager.class));
        assertEquals(time, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Still only the immediate notification exists, because scheduling posts nothing.
        assertEquals(1, shadowOf(mContext.getSystemService(NotificationManager.class)).size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The expected text has "Titel" rather than "Alt", and NotyReceiver's default tag and id
        // in the button extras.
        assertEquals("Titel Text true true Lernen Test true true funnyslim 10101",
                posted(NotyReceiver.NOTIFICATION_TAG, NotyReceiver.NOTIFICATION_ID));
    }
}
