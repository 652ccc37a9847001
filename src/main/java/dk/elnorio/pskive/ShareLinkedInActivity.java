/*
 * Reads the LinkedIn texts once in onCreate and shows them; the share button sends them as plain
 * text, joined by a newline, to the first resolved ACTION_SEND activity whose class name contains
 * "linkedin". The back button and the hardware back key both go through backToSettings.
 */
package dk.elnorio.pskive;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the stored LinkedIn headline and description and shares them with an installed LinkedIn
 * app. Back leads to SettingActivity.
 */
public class ShareLinkedInActivity extends Activity {
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_linkedin);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		final String strHeadline = sharedPreferences.getString("ATlinkedinheadline", "");
		final String strDescription = sharedPreferences.getString("ATlinkedindescription", "");
		((TextView) findViewById(R.id.txtLinkedinHeadline)).setText(strHeadline);
		((TextView) findViewById(R.id.txtLinkedinDescription)).setText(strDescription);

		Button btnShare = findViewById(R.id.btnShareLinkedin);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, strHeadline + "\n" + strDescription);
				// Matching is case-sensitive and on the activity class name, not the package; if
				// nothing matches, no activity starts and no toast shows.
				for (ResolveInfo app : getPackageManager().queryIntentActivities(shareIntent, 0)) {
					if (app.activityInfo.name.contains("linkedin")) {
						shareIntent.setComponent(new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name));
						startActivity(shareIntent);
						Toast.makeText(ShareLinkedInActivity.this, sharedPreferences.getString("ATthankyouforshareing", ""), Toast.LENGTH_LONG).show();
						// Stops at the first match, so the order the package manager returns
						// decides between several LinkedIn activities.
						break;
					}
				}
			}
		});

		Button btnBack = findViewById(R.id.btnLinkedinBack);
		btnBack.setText(sharedPreferences.getString("ATback", ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToSettings();
			}
		});
	}

	/**
	 * Starts SettingActivity without an "activity" extra and finishes, so back never returns to
	 * this screen.
	 */
	private void backToSettings() {
		Intent intentSetting = new Intent(ShareLinkedInActivity.this, SettingActivity.class);
		startActivity(intentSetting);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToSettings();
			// Returning true consumes the key, so the default back handling, which would only
			// finish, does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
