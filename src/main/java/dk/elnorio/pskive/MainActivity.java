/*
 * Routes first-time users to SettingActivity and otherwise fills its views from shared preferences
 * and the app-private image directory. Every button starts another screen and finishes this one;
 * the map and settings intents carry "activity" = "MainActivity" so the target knows where to
 * return.
 */
package dk.elnorio.pskive;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

/**
 * The front page: the background image and target link that SettingActivity stored, a button to
 * the map screen and an icon to the settings. On first use it hands over to SettingActivity.
 */
public class MainActivity extends Activity {
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// A missing languageid reads as 0, which counts as first use; returning before
		// setContentView keeps the rest of onCreate off a finishing activity.
		if (sharedPreferences.getInt("languageid", 0) < 1) {
			Intent intentSetting = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(intentSetting);
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		ImageView imgBackground = findViewById(R.id.imgBackground);
		File directory = new ContextWrapper(getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
		// decodeFile reads the file by its content, whatever its extension, and yields null when
		// it is absent, which leaves the view empty.
		imgBackground.setImageBitmap(BitmapFactory.decodeFile(new File(directory, "background.jpg").getPath()));
		imgBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read at click time, so a value stored after onCreate still applies.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPreferences.getString("targetUrl", "")));
				startActivity(browserIntent);
			}
		});

		Button btnStartParking = findViewById(R.id.btnStartParking);
		btnStartParking.setText(sharedPreferences.getString("ATfrontpagestartparking", ""));
		btnStartParking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentMap = new Intent(MainActivity.this, MyMapActivity.class);
				intentMap.putExtra("activity", "MainActivity");
				startActivity(intentMap);
				// Finishing keeps the front page off the back stack.
				finish();
			}
		});

		ImageView btnSetting = findViewById(R.id.main_setting_icon);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentSetting = new Intent(MainActivity.this, SettingActivity.class);
				intentSetting.putExtra("activity", "MainActivity");
				startActivity(intentSetting);
				finish();
			}
		});
	}
}
