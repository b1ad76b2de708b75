/*
 * Builds and posts a notification from the extras of a broadcast, using the same key constants
 * that NotySender writes. onReceive reads content, icons, time, target activity name, sound and
 * vibrate flags, and loads and deletes a one-shot image file from private storage. It then makes
 * sure the channel exists through initChannels, assembles a NotificationCompat builder and posts
 * the result under a tag and id. setActionButton is called with the _1 and then the _2 key set,
 * and it adds a button only when that set's class name resolves.
 */
package at.valtetia.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.FileInputStream;

public class NotyReceiver extends BroadcastReceiver {

	/**
	 * Extra keys shared with NotySender; renaming a value on one side alone breaks the pairing.
	 */
	public static final String VIBRATE = "VIBRATE";

	public static final String SOUND = "SOUND";

	public static final String BUNDLE_1 = "BUNDLE_ACTION_1";

	public static final String BUNDLE_2 = "BUNDLE_ACTION_2";

	// tag of the posted notification
	public static final String TAG = "tag";

	// id of the posted notification
	public static final String TAG_ID = "tagid";

	public static final String ICON_2 = "ICON_2";

	public static final String TITLE_2 = "TITLE_2";

	public static final String CLASS_2 = "CLASS_2";

	public static final String ICON_1 = "ICON_1";

	public static final String TITLE_1 = "TITLE_1";

	public static final String CLASS_1 = "CLASS_1";

	public static final String SMALL_ICON = "SMALL_ICON";

	public static final String BIG_ICON = "BIG_ICON";

	public static final String TEXT = "TEXT";

	public static final String TITLE = "TITLE";

	public static final String TIME = "TIME";

	public static final String BIG_IMAGE = "BIG_IMAGE";

	public static final String CLASS_NAME = "CLASS_NAME";

	public static final String TAG_AUTO_CANCLE = "TAG_AUTO_CANCLE";

	public static final String BUNDLE_EXTRA_IMAGE_FILE_NAME = "BUNDLE_EXTRA_IMAGE_FILE_NAME";

	public static final String INTENT_BUNDLE = "INTENT_BUNDLE";

	public static final String INTENT_EXTRA_BUNDLE = "INTENT_EXTRA_BUNDLE";
	
	/** tag used to cancel the notification requested */
	public final static String INTENT_EXTRA_NOTIFICATION_TAG = "INTENT_EXTRA_NOTIFICATION_TAG";
	
	/** id used to cancel the notification requested */
	public final static String INTENT_EXTRA_NOTIFICATION_ID = "INTENT_EXTRA_NOTIFICATION_ID";
	
	/**
	 * Fallback tag and id used when the broadcast carries none.
	 */
	public final static String NOTIFICATION_TAG = "funnyslim";
	public final static int NOTIFICATION_ID = 10101;
	public final static int NOTIFICATION_REQUEST_CODE = 101011;

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Nested bundle meant for the activity opened on tap; it is forwarded unchanged as
		// INTENT_EXTRA_BUNDLE and may be null.
		Bundle mBundle = bundle.getBundle(INTENT_BUNDLE);
		Log.e("NOTY", "BUNDLE AVAILABLE IN NOTYRECEIVER: " + (null != mBundle));
		
		String tag = bundle.getString(TAG);
		if (tag == null) tag = NOTIFICATION_TAG;
		
		int tagId = bundle.getInt(TAG_ID);
		// getInt returns 0 for an absent key, so an id of 0 always falls back to the default id.
		if (tagId == 0) tagId = NOTIFICATION_ID;
		
		String mTitle = bundle.getString(TITLE);
		String mText = bundle.getString(TEXT);
		// getLong yields 0 when TIME was never set, and setWhen then receives 0.
		long mTime = bundle.getLong(TIME);

		// Drawable resource ids; an absent key reads as 0.
		int mSmallImage = bundle.getInt(SMALL_ICON);
		int mBigImage = bundle.getInt(BIG_ICON);

		String mActivity = bundle.getString(CLASS_NAME);
		boolean vibrate = bundle.getBoolean(VIBRATE);
		
		String sound = bundle.getString(SOUND);
		
		Bitmap bm = null;

		Class<?> mClass = null;
		try {

			// Resolves the tap target from its fully qualified name; on failure mClass stays null.
			mClass = Class.forName(mActivity);

		} catch (Exception e) {
		}

		String imageFileName = bundle.getString(BUNDLE_EXTRA_IMAGE_FILE_NAME);
		if (imageFileName != null) {
			FileInputStream inputStream;
			try {
				// The image travels as a file name rather than as a Bitmap extra; setBigBitmap
				// wrote it with openFileOutput, so openFileInput finds it in the same private
				// directory.
				inputStream = context.openFileInput(imageFileName);
				bm = BitmapFactory.decodeStream(inputStream);

				inputStream.close();

				Log.e("NOTY", "BIG IMAGE FILE: " + imageFileName);

				// the image lives in the app's private files directory
				context.deleteFile(imageFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Channels must exist before notify on Android O and later; the platform keeps an existing
		// channel with the same id, so repeating this on every broadcast is allowed.
		initChannels(context);

		Intent resultIntent = new Intent(context, mClass);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.putExtra(INTENT_EXTRA_BUNDLE, mBundle);

		// tagId is the request code, so different ids get separate content intents, while a
		// repeated id has its extras replaced through FLAG_UPDATE_CURRENT.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, tagId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The channel id is the package name, matching the channel created in initChannels.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName());
		mBuilder.setContentTitle(mTitle);
		mBuilder.setContentText(mText);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setSmallIcon(mSmallImage);
		mBuilder.setWhen(mTime);
		// Defaults to true when the sender never called setAutoCancle.
		mBuilder.setAutoCancel(bundle.getBoolean(TAG_AUTO_CANCLE, true));
		mBuilder.setChannelId(context.getPackageName());

		if (bm != null) {
			NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
			bigStyle.bigPicture(bm);
			mBuilder.setStyle(bigStyle);
		} else {
			Log.i("NOTY", "No iamge available");
		}

		// decodeResource returns null when the id names no decodable bitmap, for example 0 when
		// BIG_ICON was unset, and the large icon is then left out.
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), mBigImage);
		if (icon != null) {
			mBuilder.setLargeIcon(icon);
		}
		
		if (sound != null){
			mBuilder.setSound(Uri.parse(sound), AudioManager.STREAM_NOTIFICATION);
		}
		
		// Each call reads its own key set; a button with a missing or unresolvable class is
		// skipped.
		setActionButton(mBuilder, context, bundle, ICON_1, TITLE_1, CLASS_1, BUNDLE_1, tag, tagId);
		setActionButton(mBuilder, context, bundle, ICON_2, TITLE_2, CLASS_2, BUNDLE_2, tag, tagId);

		Notification mNotification = mBuilder.build();
		// Vibration is ORed into defaults after build, which leaves the other default flags
		// intact.
		if (vibrate) mNotification.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same tag and id replaces the earlier notification.
		mNotificationManager.notify(tag, tagId, mNotification);
	}

	/**
	 * Notification channels exist only from Android O on, so older versions return early.
	 */
	public void initChannels(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel(context.getPackageName(), "default",
				NotificationManager.IMPORTANCE_HIGH);
		notificationManager.createNotificationChannel(channel);
	}

	private void setActionButton(NotificationCompat.Builder mBuilder, Context context, Bundle bundle, String iconString, String titleString,
			String classString, String bundleString, String tag, int tagId) {
		try {
			int icon = bundle.getInt(iconString);
			String title = bundle.getString(titleString);
			String activityClass = bundle.getString(classString);

			Class<?> mClass = null;
			try {

				mClass = Class.forName(activityClass);

			} catch (Exception e) {
			}

			// Without a resolvable activity class, no button is added.
			if (mClass == null) return;

			Intent resultIntent2 = new Intent(context, mClass);
			// Button intents carry the tag and id the notification was posted with.
			resultIntent2.putExtra(INTENT_EXTRA_NOTIFICATION_TAG, tag);
			resultIntent2.putExtra(INTENT_EXTRA_NOTIFICATION_ID, tagId);
			resultIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				if (bundle.getBundle(bundleString) != null) {
					resultIntent2.putExtra(INTENT_EXTRA_BUNDLE, bundle.getBundle(bundleString));
				}
			} catch (Exception e) {
			}

			PendingIntent resultPendingIntent2 = PendingIntent.getActivity(context, icon, resultIntent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mBuilder.addAction(icon, title, resultPendingIntent2);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
