/*
 * Robolectric tests of parking on MyMapActivity: choosing a time on the hour and minute wheels,
 * parking at the current fix, the alarms and countdown service this sets up, the countdown
 * display, the reminder notification and the two-tap stop. open simulates a fix at 56.17, 9.55,
 * and idle advances the main looper's clock so posted and timed work runs.
 */
package dk.elnorio.pskive;

import static android.content.Context.*;
import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("AThourssettimer", "hours").putString("ATminutes", "min").putString("ATstopparking", "Stop?")
				.putString("ATlocalnotification", "Time is up soon").commit();
	}

	private MyMapActivity open() {
		MyMapActivity a = Robolectric.buildActivity(MyMapActivity.class).setup().get();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(56.17);
		l.setLongitude(9.55);
		shadowOf((LocationManager) app.getSystemService(LOCATION_SERVICE)).simulateLocation(l);
		idle(0);
		return a;
	}

	private MyMapActivity parked() {
		MyMapActivity a = open();
		// The first tap shows the time wheels, the second parks with whatever they hold.
		tap(a, R.id.btnStartPark);
		tap(a, R.id.btnStartPark);
		return a;
	}

	private static void idle(int s) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	private static void tap(MyMapActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private static int seen(MyMapActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String cls(Intent i) {
		return i.getComponent().getShortClassName();
	}

	// DOWN at y=700, MOVE dy px up (40 px an item), UP
	private static void drag(View w, int dy) {
		// (3 - i) % 3 yields actions 0, 2, 1 at event times 0, 1, 2 ms, all at x 9.
		for (int i = 0; i < 3; i++) w.dispatchTouchEvent(MotionEvent.obtain(0, i, (3 - i) % 3, 9, i == 0 ? 700 : 700 - dy, 0));
	}

	private static String labels(View w) {
		Canvas c = new Canvas(Bitmap.createBitmap(80, 160, Bitmap.Config.ARGB_8888));
		w.draw(c);
		String s = "";
		for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) s += shadowOf(c).getDrawnTextEvent(i).text + ",";
		return s;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void parkWithChosenTime() {
		MyMapActivity a = open();
		tap(a, R.id.btnStartPark);
		assertEquals(1, prefs.getInt("CarStatus", 0));
		assertEquals(VISIBLE, seen(a, R.id.slot_hour));
		assertEquals(VISIBLE, seen(a, R.id.slot_min));
		View h = a.findViewById(R.id.slot_hour), m = a.findViewById(R.id.slot_min);
		// So the hour wheel moves one item and the minute wheel fifteen.
		drag(h, 40);
		drag(m, 600);
		// The hour wheel wraps from 23 to 0, and only the selected item carries the unit label.
		assertEquals("23,0,1 hours,2,", labels(h));
		assertEquals("43,44,45 min,46,", labels(m));
		assertEquals(1f, prefs.getFloat("reminderHour", 0), 0);
		assertEquals(45f, prefs.getFloat("reminderMin", 0), 0);
		List<?> marks = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap().markers;
		int n = marks.size();
		long now = System.currentTimeMillis();
		// marks is the live marker list, so its size grows with the parking tap.
		tap(a, R.id.btnStartPark);
		assertEquals(n + 1, marks.size());
		var car = ((com.google.android.gms.maps.model.Marker) marks.get(n)).position;
		assertEquals("56.17,9.55", car.latitude + "," + car.longitude);
		assertEquals("56.17,9.55", prefs.getFloat("car_latitude", 0) + "," + prefs.getFloat("car_longitude", 0));
		assertEquals(2, prefs.getInt("CarStatus", 0));
		// 1 hour and 45 minutes give 105 minutes remaining.
		assertEquals(105, prefs.getInt("remain_mins", 0));
		var al = alarms();
		assertEquals(2, al.size());
		assertEquals(now, al.get(0).triggerAtTime, 1000);
		// The first alarm is due now and the second 90 minutes later, i.e. 15 minutes before the
		// 105 run out.
		assertEquals(90 * 60000L, al.get(1).triggerAtTime - al.get(0).triggerAtTime);
		assertEquals(".BroadcastService", cls(shadowOf(app).getNextStartedService()));
		assertEquals(VISIBLE, seen(a, R.id.btnFindCar));
		assertEquals(VISIBLE, seen(a, R.id.btnStopPark));
		assertEquals(GONE, seen(a, R.id.btnStartPark));
	}

	@Test
	public void parkBeforeAnyFixLeavesTheCarToTheFirstFix() {
		prefs.edit().putFloat("car_latitude", 1).putFloat("car_longitude", 1).commit();
		MyMapActivity a = Robolectric.buildActivity(MyMapActivity.class).setup().get();
		tap(a, R.id.btnStartPark);
		tap(a, R.id.btnStartPark);
		assertEquals(2, prefs.getInt("CarStatus", 0));
		// With no fix yet, parking places no marker and drops the stored car position instead of
		// keeping 1, 1.
		assertTrue(((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap().markers.isEmpty());
		assertFalse(prefs.contains("car_latitude") || prefs.contains("car_longitude"));
	}

	@Test
	public void countdownShowsTimeAndTurnsRed() {
		// remain_mins 20 without any CarStatus is enough for the activity to start the service.
		prefs.edit().putInt("remain_mins", 20).commit();
		MyMapActivity a = open();
		assertEquals(".BroadcastService", cls(shadowOf(app).getNextStartedService()));
		TextView t = a.findViewById(R.id.textTimer);
		// Robolectric only records started services, so the service is created here by hand and
		// its ticks reach the activity.
		var c = Robolectric.buildService(BroadcastService.class).create();
		idle(5);
		// 1,200,000 ms minus 5 s shows as 00:19:55, still white.
		assertEquals("00:19:55", "" + t.getText());
		assertEquals(Color.WHITE, t.getCurrentTextColor());
		assertEquals(VISIBLE, t.getVisibility());
		// A further start command does not restart the timer, since only onCreate starts it.
		c.startCommand(0, 2);
		idle(301);
		// 306 s in total leave 894 s, shown as 00:14:54 and now red.
		assertEquals("00:14:54", "" + t.getText());
		assertEquals(Color.RED, t.getCurrentTextColor());
		idle(900);
		assertEquals("00:00:00", "" + t.getText());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		Robolectric.buildService(BroadcastService.class).create().destroy();
		idle(60);
		// A new service's first tick carries the full 20 minutes; destroy cancels its timer, so 60
		// s later no further tick has changed the text.
		assertEquals("00:20:00", "" + t.getText());
	}

	@Test
	public void reminderAlarmPostsNotification() {
		parked();
		// Index 1 is the later alarm; the notification it yields carries ATlocalnotification and
		// opens the map screen, as AlarmReceiver builds it.
		shadowOf((AlarmManager) app.getSystemService(ALARM_SERVICE)).fireAlarm(alarms().get(1));
		idle(0);
		var ns = shadowOf((NotificationManager) app.getSystemService(NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, ns.size());
		assertEquals("Time is up soon", ns.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(ns.get(0).contentIntent).isActivityIntent());
		assertEquals(".MyMapActivity", cls(shadowOf(ns.get(0).contentIntent).getSavedIntent()));
	}

	@Test
	public void stopParkingTakesTwoTaps() {
		MyMapActivity a = parked();
		var reminder = alarms().get(1);
		tap(a, R.id.btnStopPark);
		// The first tap only asks for confirmation with ATstopparking and hides the timer.
		assertEquals("Stop?", ((TextView) a.findViewById(R.id.btnStopPark)).getText().toString());
		assertEquals(INVISIBLE, seen(a, R.id.textTimer));
		app.sendBroadcast(new Intent(BroadcastService.COUNTDOWN_BR).putExtra("countdown", 60000L));
		idle(0);
		// A countdown broadcast while confirming must not bring the timer back.
		assertEquals(INVISIBLE, seen(a, R.id.textTimer));
		assertEquals(2, prefs.getInt("CarStatus", 0));
		tap(a, R.id.btnStopPark);
		assertFalse(alarms().contains(reminder));
		// Default 9 proves a stored 0 rather than a missing key.
		assertEquals(0, prefs.getInt("CarStatus", 9));
		assertEquals(0, prefs.getInt("remain_mins", 9));
		assertEquals(".BroadcastService", cls(shadowOf(app).getNextStoppedService()));
		assertEquals(".MainActivity", cls(shadowOf(a).getNextStartedActivity()));
		assertTrue(a.isFinishing());
	}
}
