package dk.elnorio.pskive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host: launches the manifest's launcher activity under Robolectric against
 * the stub server, follows the screens it hands on to, and prints what the last one shows.
 * Its name keeps it out of `mvn test`; run it with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + TestHost.start());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dk.elnorio.pskive");
		Activity activity;
		do {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("screen: " + activity.getLocalClassName());
		} while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null);
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			for (CharSequence item : shadowOf(dialog).getItems()) System.out.println("  item: " + item);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view.getId() >>> 24 == 0x7f) {
			CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view instanceof ImageView ? view.getContentDescription() : "";
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
