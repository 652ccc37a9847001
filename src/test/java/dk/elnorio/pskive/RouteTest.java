/*
 * Tests the route drawn after a location update, the Directions polyline parser, and
 * getBestLocation's choice between two fixes. loc builds a fix with only provider, time and
 * accuracy, and near compares coordinates within 1e-5 degrees.
 */
package dk.elnorio.pskive;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import connectServer.DirectionsJSONParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	private static Location loc(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	private static void near(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-5);
		assertEquals(lng, p.longitude, 1e-5);
	}

	@Test
	public void locationUpdateFollowsAndDrawsRouteToCar() {
		Context app = RuntimeEnvironment.getApplication();
		// A stored car position is what the update draws a route to.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("car_latitude", 55.5f).putFloat("car_longitude", 12.75f).commit();
		ActivityController<MyMapActivity> c = Robolectric.buildActivity(MyMapActivity.class).setup();
		MyMapActivity a = c.get();
		Location fix = loc(GPS_PROVIDER, System.currentTimeMillis(), 5);
		fix.setLatitude(55.25);
		fix.setLongitude(12.5);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The camera bounds span from the fix as south-west corner to the car as north-east.
		near(55.25, 12.5, map.camera.bounds.southwest);
		near(55.5, 12.75, map.camera.bounds.northeast);
		// One blue 5 px line runs from the fix to the car.
		assertEquals(1, map.polylines.size());
		PolylineOptions line = map.polylines.get(0);
		near(55.25, 12.5, line.points.get(0));
		near(55.5, 12.75, line.points.get(line.points.size() - 1));
		assertEquals(5f, line.width, 0);
		assertEquals(Color.BLUE, line.color);
		// After the full teardown the last fix is in the "Locations" preferences.
		c.pause().stop().destroy();
		android.content.SharedPreferences sp = app.getSharedPreferences("Locations", Context.MODE_PRIVATE);
		assertEquals(55.25f, sp.getFloat("lat", 0), 0);
		assertEquals(12.5f, sp.getFloat("lng", 0), 0);
	}

	@Test
	public void parserDecodesPolylinesStepByStepPerRoute() throws Exception {
		String step = "{\"polyline\":{\"points\":\"%s\"}}";
		String route = "{\"legs\":[{\"steps\":[%s]}]}";
		// Two routes: the first has one leg with two steps, the second a single step.
		String json = "{\"routes\":[" + String.format(route, String.format(step, "_p~iF~ps|U_ulLnnqC_mqNvxq`@") + ","
				+ String.format(step, "_ulLnnqC")) + "," + String.format(route, String.format(step, "??")) + "]}";
		List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(new JSONObject(json));
		assertEquals(2, routes.size());
		double[][] want = { { 38.5, -120.2 }, { 40.7, -120.95 }, { 43.252, -126.453 }, { 2.2, -0.75 } };
		// The fourth point, 2.2, -0.75, is not offset by the third, because decodePoly restarts
		// its sums for each step.
		assertEquals(want.length, routes.get(0).size());
		for (int i = 0; i < want.length; i++)
			near(want[i][0], want[i][1], new LatLng(Double.parseDouble(routes.get(0).get(i).get("lat")), Double.parseDouble(routes.get(0).get(i).get("lng"))));
		assertEquals(1, routes.get(1).size());
	}

	@Test
	public void getBestLocationWeighsTimeAccuracyAndProvider() {
		// Built without setup, since getBestLocation needs no lifecycle.
		MyMapActivity a = Robolectric.buildActivity(MyMapActivity.class).get();
		long t = 1_000_000;
		Location cur = loc(GPS_PROVIDER, t, 10);
		Location l;
		// Against cur, GPS at t with accuracy 10: more than 120,000 ms newer wins even at accuracy
		// 1000, and more than 120,000 ms older loses even at accuracy 1.
		assertSame(l = loc(GPS_PROVIDER, t + 120_001, 1000), a.getBestLocation(l, cur));
		assertSame(cur, a.getBestLocation(loc(GPS_PROVIDER, t - 120_001, 1), cur));
		// Within two minutes a more accurate fix wins even when older and from another provider.
		assertSame(l = loc(NETWORK_PROVIDER, t - 1000, 5), a.getBestLocation(l, cur));
		// A newer fix from the same provider wins when at most 200 worse: 210 - 10 = 200 passes,
		// 211 does not.
		assertSame(l = loc(GPS_PROVIDER, t + 1000, 210), a.getBestLocation(l, cur));
		// A newer but less accurate fix from another provider loses.
		assertSame(cur, a.getBestLocation(loc(NETWORK_PROVIDER, t + 1000, 50), cur));
		assertSame(cur, a.getBestLocation(loc(GPS_PROVIDER, t + 1000, 211), cur));
		// With no current fix the candidate is returned.
		assertSame(l, a.getBestLocation(l, null));
	}
}
