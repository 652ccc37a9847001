/*
 * Runs a parking screen on a Google map. It tracks the user's position, marks where the car was
 * parked, counts down a chosen parking time and draws a driving route from the current position
 * back to the car. The park button moves `nParkStatus` from 0 (idle) to 1 (choosing a duration on
 * two wheels) to 2 (parked), and the value is stored under "CarStatus" so a later launch restores
 * the same buttons. Parking schedules alarms to `AlarmReceiver` and starts `BroadcastService`,
 * whose countdown broadcasts reach `br` while the screen is resumed and are formatted by
 * `updateGUI`. Each GPS or network fix goes to `listener`, which recentres the map, builds a
 * Directions URL and chains `DownloadTask` into `ParserTask` off the UI thread to draw the route.
 * `onCreate` must load the preferences before the wheels are built, and `onResume` fetches the map
 * before `setup` uses it.
 */
package dk.elnorio.pskive;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wheel.ArrayWheelAdapter;
import com.wheel.OnWheelScrollListener;
import com.wheel.WheelView;

import connectServer.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MyMapActivity extends FragmentActivity  { 

	/**
	 * Passed to `requestLocationUpdates` in milliseconds, together with the 10-metre distance
	 * below, so a new fix arrives at most every 10 seconds and only after that much movement.
	 */
	private static final int MIN_TIME_BETWEEN_UPDATES = 10 * 1000; 	// 10 seconds
	private static final int MIN_DISTANCE_BETWEEN_UPDATES = 10; 			// 10 meters

	/**
	 * Message codes for `mHandler`. Only `UPDATE_LATLNG` shows anything (a toast of "lat, lng");
	 * `UPDATE_LASTLATLNG` has no case in the switch, so its messages fall through.
	 */
	static final int UPDATE_ADDRESS = 1;
	static final int UPDATE_LATLNG = 2;
	static final int LAST_UPDATE = 3;
	static final int UPDATE_LASTLATLNG = 4;
	
	private GoogleMap googleMap;
	public static boolean isFromNotification;
	
	Intent timerIntent;		GPSTracker gps;
	/**
	 * Labels for the three map-type buttons, read in `loadSharedPreferences` and set as the
	 * buttons' text there.
	 */
	String atHybrid;		String atMap;		String atSatellite;
	
	/**
	 * Set true in `onCreate`. While true, countdown broadcasts update the timer. The first press
	 * of the stop button clears it and hides the timer; the second press ends parking.
	 */
	boolean isClicked = false;
	
	/**
	 * Left empty so the default back action does nothing; `onKeyDown` handles the back key by
	 * starting the screen named in the "activity" extra.
	 */
	@Override	public void onBackPressed() {    	}
	/**
	 * `mLastLocation` is only ever set in `updateUILocation`, so it stays null until the listener
	 * gets its first fix. The park and find buttons, `getDirectionsUrl` and `onDestroy` all read
	 * it.
	 */
	LatLngBounds bounds; 							Location mLastLocation;
	LocationManager mLocationMgr; 					String provider;
	/**
	 * `mGeocoderAvailable` is set once in `onCreate` and gates reverse geocoding in
	 * `updateUILocation`.
	 */
	boolean mGeocoderAvailable;						boolean isStarted;
	/**
	 * Filled from the map's own my-location layer by the park and find buttons; the car position
	 * itself comes from `mLastLocation`.
	 */
	Location location;
	/**
	 * Registered in `onResume` and unregistered in `onPause`, so countdown ticks reach the screen
	 * only while it is in the foreground.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the first stop press clears `isClicked`, each later tick hides the timer again
			// instead of updating it.
			if(isClicked)  
			{
				if(intent!=null){
					updateGUI(intent);
				}
			}else {
				textTimer.setVisibility(View.INVISIBLE);
			}
		}
	};	
	/**
	 * Shows the remaining parking time as hh:mm:ss; it starts hidden at 00:00:00 and turns red
	 * inside the reminder window.
	 */
	public static TextView textTimer; 
	long millisUntilFinished;	int totalSeconds;
	/**
	 * `pendingIntent` keeps only the most recently created alarm intent; once parked, that is the
	 * reminder's. `latitude`/`longitude` are copied from `mLastLocation` in `getDirectionsUrl` and
	 * saved as the car position by the park button.
	 */
	public static PendingIntent pendingIntent;	private float latitude;		private float longitude;
	public static AlarmManager alarmManager;
	/**
	 * Registered for the GPS and/or network provider in `requestUpdatesFromProvider`, and removed
	 * again in `onStop` and at the start of `setup`.
	 */
	private final LocationListener listener = new LocationListener()
	{
			@Override
			public void onLocationChanged(Location location)
			{
				// This call replaces `mLastLocation` with this fix before the reads below, so
				// their defaults are never taken from a null field.
				updateUILocation(location);
				nParkStatus = sharedPreferences.getInt("CarStatus",0);
				   // When no car position is stored (the park button removes it if parking
				   // happened without a fix), both defaults come from this same fix, narrowed to
				   // float, so the route destination falls back to the current position.
				   float car_latitude = sharedPreferences.getFloat("car_latitude", (float) mLastLocation.getLatitude());
			       float car_longitude = sharedPreferences.getFloat("car_longitude", (float) mLastLocation.getLongitude());			       
			       // A marker is added here only when the stored car position equals this fix. The
			       // float values are widened to double for the comparison.
			       if(car_latitude==location.getLatitude()&& car_longitude==location.getLongitude())
			       {
			        carMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(car_latitude,car_longitude)).title(strCarTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));					        
			       }
			     	LatLng dest = new LatLng(car_latitude,car_longitude);
			     	Log.v("Car Locations:", car_latitude+"  : "+ car_longitude);
					
				     LatLng current = new LatLng(location.getLatitude(),location.getLongitude());
				     
				    // Getting URL to the Google Directions API
					String url = getDirectionsUrl(current, dest);		        
					// The download runs on a background thread; its `onPostExecute` starts
					// `ParserTask`, whose own `onPostExecute` draws the line on the UI thread.
					DownloadTask downloadTask = new DownloadTask();		        
					// Start downloading json data from Google Directions API
					downloadTask.execute(url);
					
			        // The bounds span the current fix and the car position; 13 is the padding in
			        // pixels around them, so both points stay visible.
			        bounds = new LatLngBounds.Builder().include(new LatLng(location.getLatitude(),location.getLongitude())).include(dest).build();
			        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 13));
			}

			// Provider changes are ignored here. The activity's methods of the same names further
			// down are separate and are not called from this listener.
			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
	};
	
	/**
	 * The default preferences hold the parking status, the button labels, the wheel selections and
	 * "remain_mins" for the service.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Button and marker texts come from preferences and default to "" when a key is absent.
	 */
	String strBtnParkandgototimer, strBtnParkNow, strBtnFindmyCar,strBtnStopparking,strStopTimer, strCarTitle;
	String strHours, strMins;
	/**
	 * `nParkStatus` is 0 idle, 1 choosing a duration, 2 parked. `reminderHour` and `reminderMin`
	 * hold the wheel selection in hours and minutes.
	 */
	int nParkStatus, reminderMin, reminderHour;
	/**
	 * Two minutes in milliseconds; `getBestLocation` uses it as its newer/older threshold.
	 */
	private static final int TWO_MINUTES = 2 * 60 * 1000; 		// 2 minutes
				
	/**
	 * `routeLine` is the one route currently drawn; `ParserTask` removes it before drawing a new
	 * one.
	 */
	Marker carMarker;	LocationManager locationManager;	Polyline routeLine;
	Button btnParkandgototimer, btnFindmyCar, btnStopparking;
	WheelView wheelHours, wheelMins;
	
	/**
	 * Minutes before the end of parking at which the reminder alarm fires and the timer turns red;
	 * defaults to 15.
	 */
	int  intervalTime;
	/**
	 * Label arrays for the wheels. They are rebuilt on each scroll so that only the selected item
	 * carries the unit text.
	 */
	String[] hours;
	String[] mins;
	TextView btnMapStandard, btnMapHybrid, btnMapSatellite;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapview);		
		
		// Matches the minute wheel's starting item 30 in `initWheel`, so the default duration is 0
		// h 30 min until the user scrolls.
		reminderMin = 30;
		isClicked = true;
		// Created on the main thread, so it is bound to that thread's looper and messages sent
		// from `ReverseGeocode`'s background thread are handled on the UI thread.
		mHandler = new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case UPDATE_ADDRESS:
						break;
	
					case UPDATE_LATLNG:
						Toast.makeText(getApplicationContext(), (String) msg.obj, 9000).show();
						break;
	
					case LAST_UPDATE:
						break;
				}
			}
		};
		
	     // Must be set before `loadSharedPreferences` and before any click handler runs.
	     sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
	     
	     btnMapStandard = findViewById(R.id.btnMapStandard);
	     btnMapSatellite = findViewById(R.id.btnMapSatellite);
	     btnMapHybrid = findViewById(R.id.btnMapHybrid);
	     // Needs the three map-type buttons found first, because it sets their text. It must also
	     // run before `initTimeControl`, which uses `strHours` and `strMins`.
	     loadSharedPreferences();
		  
		 textTimer = findViewById(R.id.textTimer);
		 
		 textTimer.setText(String.format("%02d:%02d:%02d", 0, 0, 0));
		 textTimer.setVisibility(View.INVISIBLE);
		 
		 locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		 
		 btnMapStandard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three map-type handlers need `googleMap`, which is assigned in `onResume`
				// via `initializeMap`.
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		});
		 
		 btnMapSatellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			}
		});
		 
		 btnMapHybrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
		});
	
		 ImageView btnHome = findViewById(R.id.map_home_icon);
		 btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "activity" extra picks the target screen: if it is absent or "MainActivity",
				// the user goes to `MainActivity`; any other value goes to `SettingActivity`.
				// `onKeyDown` repeats the same routing for the back key.
				if(getIntent().getStringExtra("activity")!=null)
				{
					if(getIntent().getStringExtra("activity").equals("MainActivity")){
						Intent intentMain = new Intent(MyMapActivity.this,MainActivity.class);
						startActivity(intentMain);
						finish();
					}
					else {
						Intent intentMain = new Intent(MyMapActivity.this,SettingActivity.class);
						startActivity(intentMain);
						finish();
					}
				}
				else
				{
					Intent intentMain = new Intent(MyMapActivity.this,MainActivity.class);
					startActivity(intentMain);
					finish();
				}
			}
		});
		 
		 ImageView btnSetting = findViewById(R.id.map_setting_icon);
		 btnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentMain = new Intent(MyMapActivity.this,SettingActivity.class);
					// Tells `SettingActivity` which screen opened it.
					intentMain.putExtra("activity", "MyMapActivity");
					startActivity(intentMain);
					finish();
				}
			});
		 
		 ImageView btnWWW = findViewById(R.id.map_www_icon);
		 btnWWW.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://www.parking-disc.example/?app=yes";
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			});
	     // `&&` short-circuits, so `Geocoder.isPresent()` is only called on API level 9 and above.
	     mGeocoderAvailable = Build.VERSION.SDK_INT >= 9 && Geocoder.isPresent();
	     mLocationMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
	     
	     btnParkandgototimer = findViewById(R.id.btnStartPark);
		 // Each press advances the parking state by one step, and the new state is committed at
		 // the end of the handler.
		 btnParkandgototimer.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPreferences.edit();  
				// 0 → 1: only shows the duration wheels; nothing is scheduled yet.
				if(nParkStatus == 0)
				{
					nParkStatus=1;
					btnParkandgototimer.setText(strBtnParkNow);
					wheelHours.setVisibility(View.VISIBLE);
					wheelMins.setVisibility(View.VISIBLE);
					textTimer.setVisibility(View.INVISIBLE);
				}
				else if(nParkStatus==1)
				{	
					// set timer.
					btnParkandgototimer.setVisibility(View.GONE);
					btnFindmyCar.setVisibility(View.VISIBLE);
					btnStopparking.setVisibility(View.VISIBLE);
				nParkStatus=2;
					// Current location tracking is enabled.
				
			       googleMap.setMyLocationEnabled(true);
			       location = googleMap.getMyLocation();
		           LatLng myLocation = null;
				  // `myLocation` stays null until the listener has delivered a fix, even if the
				  // map's own layer already has one.
				  if(mLastLocation!=null) { 
					  myLocation = new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
				   }
		           textTimer.setVisibility(View.VISIBLE);
		           
		           // Without a fix no car is marked and its position is left unset, so the next location
		           // update supplies it.
		           if(myLocation!=null) {
		           carMarker = googleMap.addMarker(new MarkerOptions().position(myLocation).title(strCarTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));
		           // Stored as floats, matching the `getFloat` reads in `listener`.
		           editor.putFloat("car_latitude", latitude);
		           editor.putFloat("car_longitude", longitude);
		           } else { editor.remove("car_latitude").remove("car_longitude"); }
		           
				   wheelHours.setVisibility(View.INVISIBLE);
		           wheelMins.setVisibility(View.INVISIBLE);
		           
		     // Schedule an alarm for the current time and start the countdown service.
		      Log.v("Remind MInute", String.valueOf(reminderMin));
		      Log.v("Reminder Hour ", String.valueOf(reminderHour));
		      Log.v("Reminder MInHour ", String.valueOf(reminderMin+(reminderHour*30)));
		      
		      // The calendar starts at the current time, so the first alarm below fires
		      // immediately.
		      Calendar calendar = Calendar.getInstance();
		      calendar.setTimeInMillis(System.currentTimeMillis()); 
		      		      		      
		      alarmManager = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		      // The first request code comes from the clock and the reminder's follows it, so the two
		      // PendingIntents stay distinct and FLAG_UPDATE_CURRENT does not merge them. The cast to
		      // int keeps only the low 32 bits.
		      int requestID = (int) System.currentTimeMillis();
		      Intent intent = new Intent(MyMapActivity.this, AlarmReceiver.class);
		     
		      pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		      // `RTC_WAKEUP` uses wall-clock time and wakes the device when the alarm is due.
		      alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		      
		      timerIntent = new Intent(MyMapActivity.this, BroadcastService.class);
		      // Total parking minutes for the service; for example 1 h and 45 min gives 1 × 60 +
		      // 45 = 105. It is committed with the other edits at the end of the handler.
		      editor.putInt("remain_mins", reminderHour * 60 + reminderMin);		      
		      startService(timerIntent);
		      
		      /* Schedule the reminder alarm intervalTime minutes before the parking time ends. */
		      		      
		      calendar.add(Calendar.MINUTE, ((reminderHour * 60) + reminderMin) - intervalTime);		      
              alarmManager = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		      requestID++;
		      intent = new Intent(MyMapActivity.this, AlarmReceiver.class);
		     
		      // This overwrites the static `pendingIntent`, so `updateGUI` and the stop button
		      // cancel only the reminder alarm.
		      pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		      alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		      timerIntent = new Intent(MyMapActivity.this, BroadcastService.class);
		      editor.putInt("remain_mins", reminderHour * 60 + reminderMin);		      
		      startService(timerIntent);
			}
				
			// The status is persisted on every press, including 0 → 1, so
			// `setButtonsTextAndVisible` can restore the same step on the next launch.
			editor.putInt("CarStatus", nParkStatus);
	        editor.commit();
			}
		});
		 
		btnFindmyCar = findViewById(R.id.btnFindCar);
		 btnFindmyCar.setOnClickListener(new View.OnClickListener() {
			@Override 	
			public void onClick(View v) {
			       // Centres the camera at zoom 14 on the user's last fix, not on the stored car
			       // position; it does nothing until the listener has supplied a fix.
			       googleMap.setMyLocationEnabled(true);
			       location = googleMap.getMyLocation();
		           LatLng myLocation = null;
		           if(mLastLocation!=null) { 
		           myLocation = new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
		           }
		           if(myLocation!=null) googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));
			}
		});
		 
		btnStopparking = findViewById(R.id.btnStopPark);
		 btnStopparking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status resets to 0 on either press but is persisted only on the second one.
				nParkStatus=0;
				// Stopping takes two presses. The first relabels the button and hides the timer.
				// The second cancels the alarm, clears the stored state, stops the service and
				// returns to `MainActivity`.
				if(isClicked)
				{
				btnStopparking.setText(strBtnStopparking);
				textTimer.setVisibility(View.INVISIBLE);
				isClicked = false;
				}
				else{								
					if(pendingIntent!=null)
					{						
						alarmManager.cancel(pendingIntent);
					}
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("CarStatus", nParkStatus);
					// Zeroing this keeps the check at the end of `onCreate` from restarting the
					// service on the next launch.
					editor.putInt("remain_mins", 0);
					editor.commit();					
					stopService(new Intent(MyMapActivity.this, BroadcastService.class));						
			     	Intent intentMain = new Intent(MyMapActivity.this,MainActivity.class);
					startActivity(intentMain);
					if(pendingIntent!=null && alarmManager!=null){
						alarmManager.cancel(pendingIntent);
					}
					finish();
					}
			}
		});
		 
		 // The order matters: the wheels need the label arrays built by `initTimeControl`, and
		 // `setButtonsTextAndVisible` needs the wheels and buttons already found.
		 initTimeControl();
		 initWheel();
		 setButtonsTextAndVisible();
		 
		 timerIntent = new Intent(this,BroadcastService.class); 
		 
		 // Restarts the countdown service when a previous session left parking time remaining.
		 if(sharedPreferences.getInt("remain_mins", 0) > 0){
		    startService(timerIntent);
		 }
	}
	
	/**
	 * Builds the labels "0".."23" and "0".."59", adding the unit text only to hour 0 and minute
	 * 30, which are the wheels' starting items. For example, `hours[0]` is "0 " + `strHours`.
	 */
	private void initTimeControl() {		
		hours = new String[24];
        mins = new String[60];
        for (int i = 0; i < 24; i++) {
            if(i==0){
            	hours[i] = String.valueOf(i) + " " + strHours;            	
            }			            			            	
            else {
				hours[i] = String.valueOf(i);
			}
        }
        for(int j=0;j<60;j++)
        {
        	if(j == 30){
        		mins[j] = String.valueOf(j) + " " + strMins;
        	}
        	else {
				mins[j] = String.valueOf(j);
			}
        }
	}
	@Override
	public void onResume() {
		// The map must be fetched before `setup` adds markers to it. Any exception from map setup
		// is only printed, so `setup` still runs.
		super.onResume();
		try {
			initializeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setup();		
		// Paired with `unregisterReceiver` in `onPause`; the action string is defined by
		// `BroadcastService`.
		registerReceiver(br, new IntentFilter(BroadcastService.COUNTDOWN_BR));
		Log.v("onResume() is Calling...", "True");
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// Check that GPS is enabled
		LocationManager mgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only the GPS provider is checked; the dialog appears even if network location is
		// available.
		boolean gpsEnabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsEnabled)
		{
			new EnableGpsDialogFragment().show(getSupportFragmentManager(), "enableGpsDialog");
		}
	}
	private void enableLocationSettings()
	{
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Location updates stop while the screen is hidden; `setup` registers them again in
		// `onResume`.
		mLocationMgr.removeUpdates(listener);
	}
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);		
	}

	/**
	 * Try to get my location by GPS or Network Provider
	 */
	private void setup()
	{		
		// Clears any earlier registration before requesting again, since `onResume` calls `setup`
		// each time the screen returns.
		mLocationMgr.removeUpdates(listener);	
		Toast.makeText(getApplicationContext(), R.string.unknown, 9000).show();
		
		// The network provider is tried only when GPS yields no last-known fix, either because GPS
		// is disabled or because it has no cached position.
		Location loc = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER, R.string.no_gps_support);
		if (loc == null) {loc = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER, R.string.no_network_support);}
		if (loc!=null) 
		{
			// The last-known position gets the car icon and title, and the camera zooms to it at
			// level 14.
			carMarker = googleMap.addMarker(new MarkerOptions().position(new 
					LatLng(loc.getLatitude(),loc.getLongitude())).title(strCarTitle).icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));					   
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new 
					LatLng(loc.getLatitude(),loc.getLongitude()), 14));
			
		}		
	}
	@Override	public void onPause() {      
	      super.onPause();
	      unregisterReceiver(br);
	   }
   	@Override	public void onDestroy() {
        // Saves the last fix to a separate "Locations" file. The keys are written only when a fix
        // exists, but the commit runs either way.
        SharedPreferences sp = getSharedPreferences("Locations", MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        if (mLastLocation != null) {
            edt.putFloat("lat", (float) (mLastLocation.getLatitude()));
            edt.putFloat("lng", (float) (mLastLocation.getLongitude()));
        }
        edt.commit();
        super.onDestroy();
	} 
   	/**	 * Determines whether one Location reading is better than the current Location fix	 * 	 * @param location  The new Location that you want to evaluate	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one	 */

	protected Location getBestLocation(Location location, Location currentBestLocation)
	{
		if (currentBestLocation == null)
		{
			// A new location is always better than no location
			return location;
		}

		// Check whether the new location fix is newer or older
		int accuracy;
		// A positive `timeDelta` means the new fix is later. For example, +180000 ms is more than
		// `TWO_MINUTES` (120000), so the new fix wins at once.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the new location because the user has likely moved
		if (isSignificantlyNewer)
		{
			return location;
			// If the new location is more than two minutes older, it must be worse
		}
		else if (isSignificantlyOlder)
		{
			return currentBestLocation;
		}

		// Check whether the new location fix is more or less accurate
		accuracy = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracy > 0;
		boolean isMoreAccurate = accuracy < 0;
		boolean isSignificantlyLessAccurate = accuracy > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate || isNewer && !isLessAccurate)
		{
			return location;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
		{
			return location;
		}
		return currentBestLocation;
	}

	/**
	 * Checks the two providers are the same
	 *
	 * @param provider1
	 * @param provider2
	 * @return true if they are the same, false if they are different
	 */
	private boolean isSameProvider(String provider1, String provider2)
	{
		// Two null providers count as the same; a null and a non-null provider do not.
		if (provider1 == null)
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Register for the updates when Location is changed
	 *
	 * @param provider
	 *            - either LocationManager.GPS_PROVIDER or
	 *            LocationManager.NETWORK_PROVIDER
	 * @return the last know location for the provider
	 */
	private Location requestUpdatesFromProvider(String provider, int errorResId)
	{

		Location location = null;
		// Updates are requested only from an enabled provider. Even then, `getLastKnownLocation`
		// can return null when the provider has no cached fix.
		if (mLocationMgr.isProviderEnabled(provider))
		{
			mLocationMgr.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, listener);
			location = mLocationMgr.getLastKnownLocation(provider);
		} else
		{
			Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show();
		}

		return location;
	}

	/**
	 * Dialog which asks the user to enable the GPS in the device setting
	 */
	public static class EnableGpsDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(R.string.enable_gps).setMessage(R.string.enable_gps_dialog).setPositiveButton(R.string.enable_gps, new DialogInterface.OnClickListener()
			{
				// The cast assumes the dialog is shown from `MyMapActivity`, as `onStart` does.
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					((MyMapActivity) getActivity()).enableLocationSettings();
				}
			});
			return alertDialogBuilder.create();
		}
	}

	/**
	 * ReverseGeoCoding task in the background This part herein you will get the
	 * capability to convert your lat/long to an address by specifying the
	 * geocoder Locale.
	 */
	private class ReverseGeocode extends AsyncTask<Location, Void, Void>
	{
		/**
		 * Resolves a location to one address line on a background thread and sends the text to
		 * `mHandler` under `UPDATE_ADDRESS`.
		 */
		Context mContext;

		public ReverseGeocode(Context context)
		{
			super();
			mContext = context;
		}

		@Override
		protected Void doInBackground(Location... params)
		{
			// Uses the device's default locale and asks for at most one result.
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			Location loc = params[0];
			List<Address> addresses = null;
			try
			{
				addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			} catch (IOException e)
			{
				e.printStackTrace();
				// Failures are reported through the same message code as successful lookups.
				Message.obtain(mHandler, UPDATE_ADDRESS, e.toString()).sendToTarget();
			}

			// `addresses` stays null after an `IOException`, so nothing more is sent in that case.
			if (addresses != null && addresses.size() > 0)
			{
				Address address = addresses.get(0);
				// format the first line of address
				String addressText = String.format("%s, %s, %s", address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "", address.getLocality(), address.getCountryName());

				// update the UI via Handler
				Message.obtain(mHandler, UPDATE_ADDRESS, addressText).sendToTarget();
			}

			return null;
		}
	}

	/**
	 * Update UI whenever there is a new Location
	 * 
	 * @param location
	 *            Current location
	 */
	private void updateUILocation(Location location)
	{
		// We're sending the update to a handler which then updates the UI with the new data in the Message object.
		Message.obtain(mHandler, UPDATE_LATLNG, location.getLatitude() + ", " + location.getLongitude()).sendToTarget();
		if(mLastLocation!=null){
				Message.obtain(mHandler, UPDATE_LASTLATLNG, mLastLocation.getLatitude() + ", " + mLastLocation.getLongitude()).sendToTarget();
			}
		
		// From here on, `mLastLocation` is non-null. The listener and `getDirectionsUrl` depend on
		// this field being set before they read it.
		mLastLocation = location;
		Date now = new Date();
		Message.obtain(mHandler, LAST_UPDATE, now.toString()).sendToTarget();
		
		googleMap.setMyLocationEnabled(true);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude()), 14.0f));
		// Each accepted fix starts a new reverse-geocoding task when a geocoder exists.
		if (mGeocoderAvailable) {doReverseGeocoding(location);}
		
	}
		   
    /**
     * Formats the countdown extra, given in milliseconds, as hh:mm:ss. For example, 5025000 ms
     * gives 5025 s, which is 1 h, (5025 − 3600) / 60 = 23 min and 1425 − 1380 = 45 s, shown as
     * "01:23:45".
     */
    private void updateGUI(Intent intent) {    	
    	   		
		if(intent.getExtras()!=null)
		{
			millisUntilFinished= intent.getLongExtra("countdown",System.currentTimeMillis());
	        isStarted = intent.getBooleanExtra("isStarted",false);
	        totalSeconds = (int) (millisUntilFinished/1000);
	        int hours = totalSeconds/3600;
			int mins = (totalSeconds - (hours*3600)) / 60;
			int seconds = totalSeconds - (hours*3600) - (mins*60);
			Log.v("Total Seconds are:" , String.valueOf(totalSeconds));
			Log.v("Mins Are:" , String.valueOf(mins));
			Log.v("Hours Are:" , String.valueOf(hours));
			Log.v("Secs Aree:" , String.valueOf(seconds));
			textTimer.setText(String.format("%02d:%02d:%02d", hours,mins,seconds));
			Log.v("TIME in Label", String.format("%02d:%02d:%02d", hours,mins,seconds));
			textTimer.setVisibility(View.VISIBLE);
			// With an `intervalTime` of 15 the threshold is 900 s. Below it the timer turns red
			// and the reminder alarm held in `pendingIntent` is cancelled.
			if(totalSeconds < (intervalTime * 60))
			{
			textTimer.setTextColor(Color.RED);						
				/* Cancel the pending reminder alarm */
				if(alarmManager!=null && pendingIntent!=null)
				{
					alarmManager.cancel(pendingIntent);
				}
				Log.v("Time Interval with Total Seconds", "Timer is cancel");
			}
			else {
				textTimer.setTextColor(Color.WHITE);
				Log.v("Time  Total Seconds", "Timer is not cancel");
			}
			
			// A reading of one second left is shown as 00:00:00.
			if(textTimer.getText().toString().equalsIgnoreCase("00:00:01")){
				textTimer.setText("00:00:00");
			}
			isStarted = false;			
			Log.i("Count Down---", "Countdown seconds remaining: " + millisUntilFinished / 1000);
			}      		     
    }
   
  /**
   * Both wheels are cyclic and show four items. They start at hour 0 and minute 30, matching the
   * labels from `initTimeControl` and `reminderMin`, and stay hidden until parking status 1.
   */
  private void initWheel() {        
      ArrayWheelAdapter<String> adapterHours = new ArrayWheelAdapter<String>(this, hours);
      wheelHours = getWheel(R.id.slot_hour);
      wheelHours.setViewAdapter(adapterHours);
      wheelHours.setCurrentItem(0);              
      wheelHours.setVisibleItems(4);      
      wheelHours.addScrollingListener(scrolledHoursListener); 
      wheelHours.setCyclic(true);
      wheelHours.setEnabled(true);
      
      ArrayWheelAdapter<String> adapterMins = new ArrayWheelAdapter<String>(this, mins);
      wheelMins = getWheel(R.id.slot_min);
      wheelMins.setViewAdapter(adapterMins);
      wheelMins.setVisibleItems(4);           
      wheelMins.addScrollingListener(scrolledMinsListener); 
      wheelMins.setCyclic(true);
      wheelMins.setCurrentItem(30);       
      
      wheelMins.setEnabled(true);
      wheelHours.setVisibility(View.INVISIBLE);
      wheelMins.setVisibility(View.INVISIBLE);
  }
	
  OnWheelScrollListener scrolledHoursListener = new OnWheelScrollListener() {
	      public void onScrollingStarted(WheelView wheel) {
	      }
	      // Rebuilds the hour labels so the unit moves to the selected item; for example, `n` = 2
	      // gives "2 " + `strHours`.
	      public void onScrollingFinished(WheelView wheel) {               		           		
	            int n = wheel.getCurrentItem();
	            hours = new String[24];
	            for (int i = 0; i < 24; i++) {
	            	 if(i==n){
	            		 hours[i] = String.valueOf(i) + " " + strHours;            		 
	            	 }
	            	 else {	            		
		            	 hours[i] = String.valueOf(i);
					}
	             }
	            
	            
	            // The park button reads this value when it computes the alarm times and
	            // "remain_mins".
	            reminderHour = n;	            
	            Log.v("WheelHours",String.valueOf(reminderMin));
	            
	            ArrayWheelAdapter<String> adapterHours = new ArrayWheelAdapter<String>(MyMapActivity.this, hours);	            
	            wheelHours.setViewAdapter(adapterHours);
	            // The selection is set again right after the adapter is swapped, so the wheel
	            // keeps its position.
	            wheelHours.setCurrentItem(n);
	            SharedPreferences.Editor editor = sharedPreferences.edit();  
	            // Written with `putFloat`, so any reader of this key must use `getFloat`.
	            editor.putFloat("reminderHour", reminderHour);
	          	editor.commit();	            
	      }
   };
   
   OnWheelScrollListener scrolledMinsListener = new OnWheelScrollListener() {
	      public void onScrollingStarted(WheelView wheel) {
	      }
	      // Works the same way as the hour listener: the unit text moves to minute `n`, and
	      // `reminderMin` and its preference are updated.
	      public void onScrollingFinished(WheelView wheel) {	        	            
	            int n = wheel.getCurrentItem();
	            mins = new String[60];
	          
	            reminderMin = n;
	            for (int i = 0; i < 60; i++) {         
		            if(i==n){
	            		 mins[i] = String.valueOf(i) + " " + strMins;            		 
	            	 }
	            	 else {
		            	    mins[i] = String.valueOf(i);
					}
	             }
	            Log.v("WheelMIn",String.valueOf(reminderMin));
	            ArrayWheelAdapter<String> adapterMins = new ArrayWheelAdapter<String>(MyMapActivity.this, mins);
	            wheelMins.setViewAdapter(adapterMins);
	            wheelMins.setCurrentItem(n);
	            SharedPreferences.Editor editor = sharedPreferences.edit();  
	            editor.putFloat("reminderMin", reminderMin);
	          	editor.commit();	            
	      }
  };
   
  Handler mHandler;  
  /**
   * On any message, scrolls both wheels by a random amount from −350 to −301 (since `(int)(50 *
   * random)` is 0..49), passing 2000 as the second argument.
   */
  @SuppressLint("HandlerLeak")
  Handler mixWheelsHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);		
		mixWheel(wheelHours, R.id.slot_hour);
	    mixWheel(wheelMins, R.id.slot_min);	   
	}
  };
   
  private WheelView getWheel(int id) { return findViewById(id);}
  /**
   * The wheel is looked up again by `id`; the `wheel` argument is not used.
   */
  private void mixWheel(WheelView wheel, int id) {
      getWheel(id).scroll((int)(50 * Math.random()) - 350, 1000 * 2);
  }
 
 /* Download URL to make request to Google Directions API */
  private class DownloadTask extends AsyncTask<String, Void, String>{			
		/**
		 * Returns "" when the download throws, so `ParserTask` always receives a non-null string.
		 */
		@Override
		protected String doInBackground(String... url) {			
			String data = "";			
			try{
				data = downloadUrl(url[0]);
			}catch(Exception e){
				Log.d("Background Task",e.toString());
			}
			return data;		
		}		
		/* Executes in UI thread, after the execution of doInBackground() */
		@Override
		protected void onPostExecute(String result) {			
			super.onPostExecute(result);			
			ParserTask parserTask = new ParserTask();	        
	        parserTask.execute(result);
	        Log.v("Parser Result is", result);
		}
  }
  /** A class to parse the Google Directions in JSON format */
  private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String,String>>>>{			            
		// Parsing the data in non-ui thread		
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
			
			// Any parse error leaves `routes` null, and `onPostExecute` then draws nothing.
			JSONObject jObject;	
	        List<List<HashMap<String, String>>> routes = null;			           
	        try{
	        	jObject = new JSONObject(jsonData[0]);
	        	DirectionsJSONParser parser = new DirectionsJSONParser();
	        	
	        	// Starts parsing data
	        	routes = parser.parse(jObject);		            
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        return routes;
		}		
		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			
			// `lineOptions` is rebuilt for each route, so after the loop it holds only the last
			// route's points.
			ArrayList<LatLng> points = null;			
	        PolylineOptions lineOptions = null;
	        // Exceptions while building or drawing the line are caught and ignored.
	        try{
	        	if(result!=null){
	        	
	        	// Traversing through all the routes
	            for(int i=0;i<result.size();i++){
	                points = new ArrayList<LatLng>();
	                lineOptions = new PolylineOptions();		                
	                // Fetching i-th route
	                List<HashMap<String, String>> path = result.get(i);	                
	                // Fetching all the points in i-th route
	                for(int j=0;j<path.size();j++){
	                    HashMap<String,String> point = path.get(j);	                    
	                    // Each point map from `DirectionsJSONParser` carries its coordinates as
	                    // "lat" and "lng" strings.
	                    double lat = Double.parseDouble(point.get("lat"));
	                    double lng = Double.parseDouble(point.get("lng"));
	                    LatLng position = new LatLng(lat, lng);	                     
	                    points.add(position);
	                }	
	                // Adding all the points in the route to LineOptions
	                lineOptions.addAll(points);
	                lineOptions.width(5);
	                lineOptions.color(Color.BLUE);                
	            }		     
	            // Drawing polyline in the Google Map for the last route, in place of the one drawn before
	            if(routeLine!=null) routeLine.remove();
	            routeLine = googleMap.addPolyline(lineOptions);	           
	        	}
	        }catch(Exception e){		            
	        }
		}	    	    
	}	
  
   /**
    * Builds a Directions URL such as base +
    * "/maps/api/directions/json?origin=55.6,12.5&destination=55.7,12.6&sensor=false". The base
    * host can be overridden with the system property "pskive.directions".
    */
   private String getDirectionsUrl(LatLng origin,LatLng dest){		        
		// The park button saves these fields as the car position once a location update has
		// passed through here.
		latitude= (float) mLastLocation.getLatitude();
		longitude= (float) mLastLocation.getLongitude();
	   Toast.makeText(getApplicationContext(), "Locations are:"+latitude+" : "+longitude, 9000).show();
       
       // Origin of route
	   String str_origin = "origin="+origin.latitude+","+origin.longitude;		        
       // Destination of route
       String str_dest = "destination="+dest.latitude+","+dest.longitude;		        
       // Sensor enabled
       String sensor = "sensor=false";			       
       // Building the parameters to the web service
       String parameters = str_origin+"&"+str_dest+"&"+sensor;		        
       // Output format
       String output = "json";		 
       // Building the url to the web service
       String url = System.getProperty("pskive.directions", "https://maps.googleapis.com") + "/maps/api/directions/"+output+"?"+parameters;
       Log.v("Direction URL is:", url);
       return url;
   }
   /**
    * Sends an HTTP POST and joins the response lines without separators, since `readLine` strips
    * them. It returns "" on any failure. The stream is closed in `finally`, and that close can
    * itself throw `IOException`.
    */
   private String downloadUrl(String strUrl) throws IOException{
       String data = "";
       InputStream iStream = null;
       try{
    	   HttpClient httpClient = new DefaultHttpClient();	           
    	   HttpPost httpPost = new HttpPost(strUrl);	           
    	   HttpResponse httpResponse = httpClient.execute(httpPost);	           
    	   HttpEntity httpEntity = httpResponse.getEntity();	           
    	   iStream = httpEntity.getContent();	           
           BufferedReader br = new BufferedReader(new InputStreamReader(iStream));	           
           StringBuffer sb = new StringBuffer();	           
           String line = "";
           while( ( line = br.readLine())  != null){
               sb.append(line);
           }	           
           data = sb.toString();
           br.close();
       }catch(Exception e){
           Log.d("Exception while downloading url", e.toString());
       }finally{
           if(iStream!=null) iStream.close();
       }	
       return data;
   } 
   
   private void initializeMap() {
       // If Play services are unavailable, the library's error dialog is shown with request code
       // 10 and no map is fetched. Otherwise the map is looked up only once, while `googleMap` is
       // still null.
       int resultCode =     GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()); 	        
        if (resultCode != ConnectionResult.SUCCESS) { 
            int requestCode = 10;            
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                    this, requestCode);
            dialog.show();         
        }
         else{ 
         if (googleMap == null) {
             googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();  
         }  }     }
   private void doReverseGeocoding(Location location){		new ReverseGeocode(this).execute(location);}	
   /**
    * These activity-level callbacks only show toasts; the location listener's own methods with
    * these names are empty.
    */
   public void onProviderDisabled(String provider) {
	   Toast.makeText(this, "Provider disabled by the user. GPS turned off", Toast.LENGTH_LONG).show();
   }
   public void onProviderEnabled(String provider) {
	   Toast.makeText(this, "Provider enabled by the user. GPS turned on", Toast.LENGTH_LONG).show();
   }	
   public void onStatusChanged(String provider, int status,		
		    Bundle extras) {
	   Toast.makeText(this, "Provider status changed", Toast.LENGTH_LONG).show();
	   }	
   /**
    * Restores buttons, wheels and timer from the stored `nParkStatus`. Any value other than 0 or 1
    * is treated as parked.
    */
   private void setButtonsTextAndVisible(){	   	
	   btnFindmyCar.setVisibility(View.GONE); btnStopparking.setVisibility(View.GONE); 
	   if(nParkStatus == 0){
		   btnParkandgototimer.setText(strBtnParkandgototimer);
		   wheelHours.setVisibility(View.INVISIBLE);
		   wheelMins.setVisibility(View.INVISIBLE);	
		   textTimer.setVisibility(View.INVISIBLE); 
	   }else if(nParkStatus==1){
	    			btnParkandgototimer.setText(strBtnParkNow);
	    			wheelHours.setVisibility(View.VISIBLE);
	    			wheelMins.setVisibility(View.VISIBLE);
	    			textTimer.setVisibility(View.INVISIBLE);  
	   }else {
		   			btnParkandgototimer.setVisibility(View.GONE);
	    			btnFindmyCar.setVisibility(View.VISIBLE);
	    			btnStopparking.setVisibility(View.VISIBLE);
	    		    
	    			wheelHours.setVisibility(View.INVISIBLE);
	    			wheelMins.setVisibility(View.INVISIBLE);
	    			
	    			textTimer.setVisibility(View.VISIBLE);	    			 		    		
	    			 }  	   
	   // The find and stop labels are set in every state, even when those buttons are hidden.
	   btnFindmyCar.setText(strBtnFindmyCar); 	
	   	Log.v("Stop Timer", strStopTimer);
	   	btnStopparking.setText(strStopTimer);     	
   }		
   @Override	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The back key uses the same "activity"-extra routing as the home icon, then passes the
		// event on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {	   					
				if(getIntent().getStringExtra("activity")!=null)
				{
					if(getIntent().getStringExtra("activity").equals("MainActivity")){
						Intent intentMain = new Intent(MyMapActivity.this,MainActivity.class);
						startActivity(intentMain);
						finish();
					}
					else {
						Intent intentMain = new Intent(MyMapActivity.this,SettingActivity.class);
						startActivity(intentMain);
						finish();
					}
				}
				else
				{
					Intent intentMain = new Intent(MyMapActivity.this,MainActivity.class);
					startActivity(intentMain);
					finish();
				}				
		}
		return super.onKeyDown(keyCode, event);
	} 
   /**
    * Reads the UI texts, defaulting to "" when absent, plus `intervalTime` (default 15) and
    * "CarStatus" (default 0), and applies the map-type labels to their buttons.
    */
   private void loadSharedPreferences()
   {
	   strBtnParkandgototimer =  sharedPreferences.getString("ATparkandgototimer", "");	   
	   strBtnParkNow =  sharedPreferences.getString("ATparknow", "");
	   strBtnFindmyCar =  sharedPreferences.getString("ATfindmycar", "");	   
	   strBtnStopparking =  sharedPreferences.getString("ATstopparking", "");
	   strStopTimer =  sharedPreferences.getString("ATstoptimer", "");
	   strCarTitle =  sharedPreferences.getString("AThereisyourcarparked", "");
	 	   
	   intervalTime = sharedPreferences.getInt("intervalTime", 15);	   
	   nParkStatus = sharedPreferences.getInt("CarStatus",0);
	   
	   strHours = sharedPreferences.getString("AThourssettimer", "");
	   strMins = sharedPreferences.getString("ATminutes", "");
	   
	   atHybrid = sharedPreferences.getString("AThybrid","");
	   atMap = sharedPreferences.getString("ATmap","");
	   atSatellite = sharedPreferences.getString("ATsatelite","");
	   
	   Log.v("Stop Parking", strBtnStopparking);
	   btnMapHybrid.setText(atHybrid);
	   btnMapSatellite.setText(atSatellite);
	   btnMapStandard.setText(atMap);
   }
   
}
