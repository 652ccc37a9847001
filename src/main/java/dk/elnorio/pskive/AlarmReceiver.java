/*
 * Builds and posts one notification each time the alarm broadcast arrives; the text is read from
 * preferences at that moment and is empty when the key is missing.
 */
package dk.elnorio.pskive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Posts the parking reminder, with the stored ATlocalnotification text, when an alarm that the
 * map screen set goes off. A tap on it opens the map screen.
 */
public class AlarmReceiver extends BroadcastReceiver {
	static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = PreferenceManager.getDefaultSharedPreferences(context).getString("ATlocalnotification", "");
		Intent intentMap = new Intent(context, MyMapActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentMap, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.car)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes a newer reminder replace an earlier one rather than stack, and
		// auto-cancel removes it once tapped.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
