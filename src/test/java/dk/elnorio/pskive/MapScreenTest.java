/*
 * Robolectric tests of MyMapActivity: which controls a stored CarStatus shows, the GPS-off dialog,
 * the countdown receiver's lifecycle, the map type buttons, navigation back to the calling screen
 * and camera moves driven by location fixes. open stores status, remaining minutes and labels
 * before building the activity, and assertions read the map back through fields of the GoogleMap
 * the MapFragment returns.
 */
package dk.elnorio.pskive;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	Application app = RuntimeEnvironment.getApplication();
	LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	private MyMapActivity open(int status, int remain, String from) {
		// Labels get fixed texts so a view's text shows which key it was read from.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CarStatus", status).putInt("remain_mins", remain)
				.putString("ATmap", "Kort").putString("ATsatelite", "Satellit").putString("AThybrid", "Hybrid")
				.putString("ATparkandgototimer", "Park").putString("ATparknow", "Park nu")
				.putString("ATfindmycar", "Find bil").putString("ATstoptimer", "Stop").commit();
		Intent i = new Intent(app, MyMapActivity.class);
		// Leaving the extra out tests the default return target.
		if (from != null) i.putExtra("activity", from);
		MyMapActivity a = Robolectric.buildActivity(MyMapActivity.class, i).setup().get();
		// Runs work posted to the main looper during setup before assertions look at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(MyMapActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String shown(MyMapActivity a) {
		String s = "";
		// One digit per view in this fixed order, e.g. "100110" means the start button and both
		// time slots are visible.
		for (int id : new int[] {R.id.btnStartPark, R.id.btnFindCar, R.id.btnStopPark, R.id.slot_hour, R.id.slot_min, R.id.textTimer})
			s += a.findViewById(id).getVisibility() == VISIBLE ? "1" : "0";
		return s;
	}

	private static GoogleMap map(MyMapActivity a) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Location fix() {
		Location l = new Location(GPS_PROVIDER);
		l.setLatitude(55.68);
		l.setLongitude(12.57);
		return l;
	}

	private static void assertCamera(GoogleMap m, Location l) {
		// The camera must be centred exactly on the fix, at zoom 14.
		assertEquals(l.getLatitude(), m.camera.target.latitude, 1e-9);
		assertEquals(l.getLongitude(), m.camera.target.longitude, 1e-9);
		assertEquals(14, m.camera.zoom, 0);
	}

	@Test
	public void opensWithStoredTextsAndParkState() {
		// Status 0: only the start button, no countdown service and no GPS dialog.
		MyMapActivity a = open(0, 0, null);
		assertEquals("Kort Satellit Hybrid Park", text(a, R.id.btnMapStandard) + " " + text(a, R.id.btnMapSatellite) + " "
				+ text(a, R.id.btnMapHybrid) + " " + text(a, R.id.btnStartPark));
		assertEquals("100000", shown(a));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("enableGpsDialog"));
		// Status 1 relabels the start button with ATparknow and adds the hour and minute slots.
		a = open(1, 0, null);
		assertEquals("Park nu", text(a, R.id.btnStartPark));
		assertEquals("100110", shown(a));
		// Status 2 with 90 minutes left shows find, stop and the timer and starts
		// BroadcastService.
		a = open(2, 90, null);
		assertEquals("011001", shown(a));
		assertEquals("Find bil Stop", text(a, R.id.btnFindCar) + " " + text(a, R.id.btnStopPark));
		assertEquals(BroadcastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void gpsOffAsksToOpenLocationSettings() {
		shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
		MyMapActivity a = open(0, 0, null);
		// With the GPS provider off the activity adds a dialog fragment under this tag.
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("enableGpsDialog"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// After recreation the dialog fragment is still present.
		a = Robolectric.buildActivity(MyMapActivity.class).setup().recreate().get();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("enableGpsDialog"));
	}

	@Test
	public void countdownReceiverIsDroppedOnPauseAndBackOnResume() {
		var c = Robolectric.buildActivity(MyMapActivity.class).setup().pause();
		Intent tick = new Intent(BroadcastService.COUNTDOWN_BR);
		// No receiver while paused and exactly one after resume, so each pause undoes the
		// registration.
		assertTrue(shadowOf(app).getReceiversForIntent(tick).isEmpty());
		c.resume();
		assertEquals(1, shadowOf(app).getReceiversForIntent(tick).size());
	}

	@Test
	public void mapTypeViewsSwitchTheMap() {
		MyMapActivity a = open(0, 0, null);
		int[] ids = {R.id.btnMapSatellite, R.id.btnMapHybrid, R.id.btnMapStandard};
		int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL};
		// Order satellite, hybrid, standard, so each click changes the type from the one before.
		for (int i = 0; i < 3; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(types[i], map(a).mapType);
		}
	}

	@Test
	public void homeAndBackReturnToTheScreenItCameFrom() {
		String[] from = {null, "MainActivity", "SettingActivity"};
		Class<?>[] to = {MainActivity.class, MainActivity.class, SettingActivity.class};
		// i 0-2 use the home icon and 3-5 the back key, each over the three callers; e.g. i=5 is
		// back with "SettingActivity" and must land on SettingActivity, while no extra leads to
		// MainActivity.
		for (int i = 0; i < 6; i++) {
			MyMapActivity a = open(0, 0, from[i % 3]);
			if (i < 3) a.findViewById(R.id.map_home_icon).performClick();
			else a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(to[i % 3].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void settingsAndWwwIconsOpenTheirTargets() {
		MyMapActivity a = open(0, 0, null);
		a.findViewById(R.id.map_www_icon).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());
		a.findViewById(R.id.map_setting_icon).performClick();
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), set.getComponent().getClassName());
		// The settings intent tags MyMapActivity as the caller.
		assertEquals("MyMapActivity", set.getStringExtra("activity"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void findMyCarGoesToTheLastFix() {
		MyMapActivity a = open(2, 0, null);
		a.findViewById(R.id.btnFindCar).performClick();
		// Before any fix the button leaves the camera untouched.
		assertNull(map(a).camera);
		Location l = fix();
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		// A fix alone sets a camera without a target; only the button then centres on it.
		assertNull(map(a).camera.target);
		a.findViewById(R.id.btnFindCar).performClick();
		assertCamera(map(a), l);
	}

	@Test
	public void opensAtTheLastKnownFix() {
		Location l = fix();
		shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, l);
		GoogleMap m = map(open(0, 0, null));
		// The last known fix gives the first marker and the starting camera without waiting for an
		// update.
		assertEquals(55.68, m.markers.get(0).position.latitude, 1e-9);
		assertCamera(m, l);
	}
}
