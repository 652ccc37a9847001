package dk.elnorio.pskive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import parkingserver.ParkingServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	SharedPreferences prefs;
	File image;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		image = new File(new ContextWrapper(RuntimeEnvironment.getApplication()).getDir("imageDir", 0), "background.jpg");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SettingActivity open(String extra) {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("activity", extra)).setup().get();
		idle();
		return a;
	}

	static AlertDialog pick(String... items) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(items, shadowOf(d).getItems());
		return d;
	}

	static boolean busy() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	static Map<String, String> texts(String file) throws Exception {
		Map<String, String> m = new TreeMap<>();
		Matcher x = Pattern.compile("<(AT\\w+)>([^<]*)<").matcher(new String(ParkingServer.class.getResourceAsStream(file).readAllBytes(), "UTF-8"));
		while (x.find()) m.put(x.group(1), x.group(2));
		return m;
	}

	@Test
	public void firstUsePicksLanguageStoresTextsAndImageThenOpensMain() {
		SettingActivity a = open(null);
		shadowOf(pick("Dansk", "English")).clickOnItem(0);
		idle();
		assertEquals(1, prefs.getInt("languageid", 0));
		assertEquals("Dansk", prefs.getString("languageName", null));
		assertEquals("Park nu", prefs.getString("ATparknow", null));
		assertEquals("minutter", prefs.getString("ATminutes", null));
		assertTrue(image.length() > 0);
		assertEquals("2015-03-01 12:00:00", prefs.getString("lastimagechange", null));
		assertEquals("http://www.parkingapp.example/?app=yes", prefs.getString("targetUrl", null));
		assertTrue(prefs.getString("imageurl", "").endsWith("/upload/APPupload/images/background.png"));
		assertFalse(busy());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void changeLanguageStoresEveryTextInNewLanguageWithoutRefetchingSameImage() throws Exception {
		SharedPreferences.Editor e = prefs.edit().putInt("languageid", 2).putString("languageName", "English")
				.putString("lastimagechange", "2015-03-01 12:00:00");
		for (Map.Entry<String, String> t : texts("text-2.xml").entrySet()) e.putString(t.getKey(), t.getValue());
		e.commit();
		SettingActivity a = open(null);
		a.findViewById(R.id.btnLanguage2).performClick();
		idle();
		pick("Dansk", "English");
		a.findViewById(R.id.btnLanguage).performClick();
		idle();
		shadowOf(pick("Dansk", "English")).clickOnItem(0);
		idle();
		Map<String, String> da = texts("text-1.xml");
		assertEquals(24, da.size());
		for (Map.Entry<String, String> t : da.entrySet()) assertEquals(t.getKey(), t.getValue(), prefs.getString(t.getKey(), null));
		assertEquals("Sprog - Dansk", ((TextView) a.findViewById(R.id.btnLanguage)).getText().toString());
		assertFalse(image.exists());
		assertFalse(busy());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void reminderListStoresPickAndRelabels() {
		prefs.edit().putInt("languageid", 1).putString("ATminutes", "minutter").putString("ATsettingsreminder", "Påmindelse").commit();
		SettingActivity a = open(null);
		for (int id : new int[] {R.id.btnReminder2, R.id.btnReminder}) {
			a.findViewById(id).performClick();
			idle();
			assertFalse(busy());
		}
		shadowOf(pick("5 minutter", "10 minutter", "15 minutter", "30 minutter", "60 minutter")).clickOnItem(3);
		assertEquals(30, prefs.getInt("intervalTime", 0));
		assertEquals("Påmindelse - 30 minutter", ((TextView) a.findViewById(R.id.btnReminder)).getText().toString());
	}

	@Test
	public void unreachableServerDropsProgressAndStoresNothing() throws Exception {
		String base = System.getProperty("pskive.server");
		System.setProperty("pskive.server", "http://127.0.0.1:1");
		try {
			open(null);
		} finally {
			System.setProperty("pskive.server", base);
		}
		assertFalse(busy());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void malformedTextsOrFrontPageDropProgress() throws Exception {
		String base = System.getProperty("pskive.server");
		for (String bad : new String[] {"/text/", "/frontpage/"}) {
			prefs.edit().clear().commit();
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.createContext("/", x -> {
				String p = x.getRequestURI().getPath();
				byte[] b = p.contains("/language/") ? ParkingServer.class.getResourceAsStream("languages.xml").readAllBytes()
						: (p.contains(bad) ? "<settings></item>" : "<settings/>").getBytes();
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			});
			s.start();
			System.setProperty("pskive.server", "http://127.0.0.1:" + s.getAddress().getPort());
			open(null);
			System.setProperty("pskive.server", base);
			shadowOf(pick("Dansk", "English")).clickOnItem(0);
			idle();
			s.stop(0);
			assertFalse(bad, busy());
		}
	}

	@Test
	public void homeBackAndWwwNavigate() {
		prefs.edit().putInt("languageid", 1).commit();
		String main = MainActivity.class.getName(), map = MyMapActivity.class.getName();
		String[][] cases = {{"MainActivity", main, main}, {"MyMapActivity", map, map}, {null, map, main}};
		for (String[] c : cases) {
			for (int back = 0; back < 2; back++) {
				MyMapActivity.isFromNotification = false;
				SettingActivity a = open(c[0]);
				if (back == 1) a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				else a.findViewById(R.id.btnSettingHome).performClick();
				String to = c[1 + back];
				assertEquals(to, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
				assertTrue(a.isFinishing());
				if (to == map) assertTrue(MyMapActivity.isFromNotification);
			}
		}
		SettingActivity a = open(null);
		a.findViewById(R.id.btnSettingWWW).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.parkingapp.example/?app=yes", i.getDataString());
	}
}
