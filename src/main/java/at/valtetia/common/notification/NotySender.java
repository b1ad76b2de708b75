/*
 * Collects notification content into an explicit broadcast intent for NotyReceiver, then either
 * fires it at once or hands it to AlarmManager. The constructor builds the base intent with title,
 * text, small icon, target activity name and an optional bundle. Each setter adds an extra to that
 * same intent, so it affects only sends and pending intents made after the call. setBigBitmap
 * stores the image as a private file whose name travels in the intent, and NotyReceiver later
 * reads and deletes that file.
 */
package at.valtetia.common.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

public class NotySender {

	private Context mContext;
	private Intent mSenderIntent;
	private AlarmManager mAlarmManager;

	public NotySender(Context context, String title, String text, Class<?> mClass, Bundle bundle, int smallImage) {
		this.mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mSenderIntent = getSenderContentAsIntent(title, text, bundle, smallImage, mClass);

		mSenderIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// The MIME type takes part in the intent matching that decides whether PendingIntents are
		// shared.
		mSenderIntent.setType("NotySender");
	}

	private Intent getSenderContentAsIntent(String title, String text, Bundle bundle, int smallImage, Class<?> mClass) {

		Intent senderIntent = new Intent(mContext, NotyReceiver.class);
		senderIntent.putExtra(NotyReceiver.TITLE, title);
		senderIntent.putExtra(NotyReceiver.TEXT, text);

		// A null bundle is not written, so the receiver reads INTENT_BUNDLE as null.
		if (bundle != null) senderIntent.putExtra(NotyReceiver.INTENT_BUNDLE, bundle);

		senderIntent.putExtra(NotyReceiver.SMALL_ICON, smallImage);
		// Only the class name crosses the broadcast; NotyReceiver resolves it again with
		// Class.forName.
		senderIntent.putExtra(NotyReceiver.CLASS_NAME, mClass.getName());

		return senderIntent;
	}

	public void setBigIcon(int bigImage) {
		mSenderIntent.putExtra(NotyReceiver.BIG_ICON, bigImage);
	}

	public void setScheduleTime(long time) {
		mSenderIntent.putExtra(NotyReceiver.TIME, time);
	}
	
	public void setVibrate(boolean vibrate) {
		mSenderIntent.putExtra(NotyReceiver.VIBRATE, vibrate);
	}
	
	public void setSound(String sound) {
		mSenderIntent.putExtra(NotyReceiver.SOUND, sound);
	}

	/**
	 * The receiver adds this button only if the class name resolves; the icon id also becomes that
	 * button's request code.
	 */
	public void setActionButton1(int icon, String title, Class<?> mClass, Bundle bundle) {
		mSenderIntent.putExtra(NotyReceiver.BUNDLE_1, bundle);
		mSenderIntent.putExtra(NotyReceiver.CLASS_1, mClass.getName());
		mSenderIntent.putExtra(NotyReceiver.TITLE_1, title);
		mSenderIntent.putExtra(NotyReceiver.ICON_1, icon);
	}

	public void setActionButton2(int icon, String title, Class<?> mClass, Bundle bundle) {
		mSenderIntent.putExtra(NotyReceiver.BUNDLE_2, bundle);
		mSenderIntent.putExtra(NotyReceiver.CLASS_2, mClass.getName());
		mSenderIntent.putExtra(NotyReceiver.TITLE_2, title);
		mSenderIntent.putExtra(NotyReceiver.ICON_2, icon);
	}

	public String setBigBitmap(Bitmap bitmap) {
		// A millisecond timestamp in the name keeps files from successive calls apart.
		String FILENAME = System.currentTimeMillis() + "_noty.png";
		try {
			FileOutputStream stream = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			stream.close();
			// The bitmap is recycled after writing, so the caller must not draw it afterwards.
			bitmap.recycle();

			// The name is attached only when compressing and closing finished without an
			// exception; otherwise the returned name refers to no attached image.
			mSenderIntent.putExtra(NotyReceiver.BUNDLE_EXTRA_IMAGE_FILE_NAME, FILENAME);

			Log.e("NOTY", "scheduleNotification with image: " + (null != bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return FILENAME;
	}

	/**
	 * Get PendingIntent for alarm scheduling.
	 *
	 * @param tag request code used when no id has been set
	 * @return the broadcast PendingIntent
	 */
	public PendingIntent getPendingIntent(int tag) {

		// The id from setId, if present, wins over the argument. Senders sharing a request code
		// and an equal intent get the same PendingIntent, with the later sender's extras.
		int id = mSenderIntent.getIntExtra(NotyReceiver.TAG_ID, tag);

		int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

		return PendingIntent.getBroadcast(mContext, id, mSenderIntent, flags);
	}

	/**
	 * Send a notification via AlarmManager.
	 *
	 * @param time the timestamp when to send the notification, in milliseconds
	 *             from {@link System#currentTimeMillis()}
	 */
	public void sendNotification(long time) {
		// With 0 passed, the request code is 0 unless setId was called.
		PendingIntent pendingIntent = getPendingIntent(0);

		// RTC does not wake the device; the alarm is delivered at the first wake after the given
		// time.
		mAlarmManager.set(AlarmManager.RTC, time, pendingIntent);
	}

	/**
	 * Send notification immediately
	 */
	public void sendNotificationImediately() {
		// Skips AlarmManager; the explicit receiver class routes the broadcast straight to
		// NotyReceiver.
		mContext.sendBroadcast(mSenderIntent);
	}

	/**
	 * Tag and id together identify the posted notification; sending the same pair again replaces
	 * it.
	 */
	public void setTag(String tag) {
		mSenderIntent.putExtra(NotyReceiver.TAG, tag);
	}

	public void setId(int id) {
		mSenderIntent.putExtra(NotyReceiver.TAG_ID, id);
	}

	public void setAutoCancle(boolean autocancle) {
		mSenderIntent.putExtra(NotyReceiver.TAG_AUTO_CANCLE, autocancle);
	}
}
