/*
 * Robolectric tests for the front page, the LinkedIn share screen and the share buttons of
 * SettingActivity. store maps each key to itself plus "!", so an assertion proves which key a view
 * shows, and clicks are checked through the next activity the shadow records as started.
 */
package dk.elnorio.pskive;

import static android.content.Intent.*;
import static android.graphics.Bitmap.*;
import static dk.elnorio.pskive.R.id.*;
import static android.preference.PreferenceManager.getDefaultSharedPreferences;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.*;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {
	private static void store(String... keys) {
		// languageid 1 gets past MainActivity's first-use check; e.g. store("ATback") stores
		// "ATback!", and commit writes before any activity reads.
		var e = getDefaultSharedPreferences(getApplication()).edit().putInt("languageid", 1);
		for (String k : keys) e.putString(k, k + "!");
		e.commit();
	}

	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the click started nothing; each call consumes one recorded intent.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void shows(Activity a, int id, String key) {
		assertEquals(key + "!", ((TextView) a.findViewById(id)).getText().toString());
	}

	private static String to(Intent i, Class<?> c) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Returns the caller tag the intent carries so tests can check the return path.
		return i.getStringExtra("activity");
	}

	private static void left(Activity a, Class<?> c) {
		to(shadowOf(a).getNextStartedActivity(), c);
		assertTrue(a.isFinishing());
	}

	private static void view(Intent i, String url) {
		assertEquals(ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString().startsWith(url));
	}

	private static void share(Activity a, int id, String pkg, String key) {
		// With no matching activity registered yet, the first click must start nothing.
		assertNull(click(a, id));
		var i = new ActivityInfo();
		// The name is pkg + ".Share", e.g. com.linkedin.android.Share, which contains "linkedin"
		// as ShareLinkedInActivity requires.
		i.name = pkg + ".Share";
		i.applicationInfo = new ApplicationInfo();
		i.applicationInfo.packageName = pkg;
		var r = new ResolveInfo();
		r.activityInfo = i;
		// The registration stays on the application's package manager for the rest of the test.
		shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(ACTION_SEND).setType("text/plain"), r);
		var s = click(a, id);
		assertEquals(ACTION_SEND, s.getAction());
		assertEquals(new ComponentName(pkg, i.name), s.getComponent());
		// For key ATlinkedin this is ATlinkedinheadline!, a newline, then ATlinkedindescription!.
		assertEquals(key + "headline!\n" + key + "description!", s.getStringExtra(EXTRA_TEXT));
	}

	@Test
	public void firstUse() {
		// Nothing stored, so languageid is 0 and the front page hands over to settings at once.
		left(open(MainActivity.class), SettingActivity.class);
	}

	@Test
	public void frontPage() throws Exception {
		store("ATfrontpagestartparking", "targetUrl");
		try (var o = new FileOutputStream(new File(getApplication().getDir("imageDir", 0), "background.jpg"))) {
			// A 3x2 image saved as PNG under the .jpg name; the size check below proves this very
			// file was decoded.
			createBitmap(3, 2, Config.ARGB_8888).compress(CompressFormat.PNG, 100, o);
		}
		var a = open(MainActivity.class);
		shows(a, btnStartParking, "ATfrontpagestartparking");
		var b = ((BitmapDrawable) ((ImageView) a.findViewById(imgBackground)).getDrawable()).getBitmap();
		assertEquals("3x2", b.getWidth() + "x" + b.getHeight());
		view(click(a, imgBackground), "targetUrl!");
		// Each click pops its own intent, so the clicks after a finish can still be checked one by
		// one.
		assertEquals("MainActivity", to(click(a, main_setting_icon), SettingActivity.class));
		assertEquals("MainActivity", to(click(a, btnStartParking), MyMapActivity.class));
	}

	@Test
	public void shareLinkedIn() {
		store("ATlinkedinheadline", "ATlinkedindescription", "ATthankyouforshareing", "ATback");
		var a = open(ShareLinkedInActivity.class);
		shows(a, txtLinkedinHeadline, "ATlinkedinheadline");
		shows(a, txtLinkedinDescription, "ATlinkedindescription");
		share(a, btnShareLinkedin, "com.linkedin.android", "ATlinkedin");
		assertEquals("ATthankyouforshareing!", ShadowToast.getTextOfLatestToast());
		shows(a, btnLinkedinBack, "ATback");
		a.findViewById(btnLinkedinBack).performClick();
		left(a, SettingActivity.class);
		// A fresh instance is needed because the first one is already finishing.
		a = open(ShareLinkedInActivity.class);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		left(a, SettingActivity.class);
	}

	@Test
	public void shareFromSettings() {
		store("ATfacebookheadline", "ATfacebookdescription");
		var a = open(SettingActivity.class);
		share(a, btnFacebook, "com.facebook.katana", "ATfacebook");
		view(click(a, btnTwitter), "https://twitter.com/intent/tweet?");
		a.findViewById(btnLinkedin).performClick();
		left(a, ShareLinkedInActivity.class);
	}
}
