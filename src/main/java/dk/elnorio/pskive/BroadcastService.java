/*
 * Start-only service, since onBind returns null: onCreate reads remain_mins once and starts the
 * timer, each tick broadcast carries "countdown" in milliseconds and "isStarted" true, and
 * onDestroy cancels the timer so no tick follows a stop.
 */
package dk.elnorio.pskive;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Counts the stored remain_mins down, broadcasting the milliseconds left each second to the map
 * screen. It stops itself when the count ends.
 */
public class BroadcastService extends Service {
	public static final String COUNTDOWN_BR = "dk.elnorio.pskive.countdown_br";
	private CountDownTimer countDownTimer;

	@Override
	public void onCreate() {
		super.onCreate();
		// Minutes to milliseconds, e.g. 20 gives 1,200,000; starting a running service again does
		// not call onCreate, so the count is not reset.
		long millis = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("remain_mins", 0) * 60 * 1000L;
		countDownTimer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Intent intent = new Intent(COUNTDOWN_BR);
				intent.putExtra("countdown", millisUntilFinished);
				intent.putExtra("isStarted", true);
				sendBroadcast(intent);
			}

			@Override
			public void onFinish() {
				stopSelf();
			}
		};
		countDownTimer.start();
	}

	@Override
	public void onDestroy() {
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
