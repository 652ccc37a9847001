/*
 * Shows a settings screen where the user picks a language and a reminder interval from lists
 * fetched as XML from a server, stores the choices in the default SharedPreferences, and offers
 * share buttons. Every request runs on a fresh ParkingAsyncTask whose reply comes back through
 * processFinish. The field urlKind records which request is in flight, and processFinish uses it
 * to pick the parser: 1 for languages, 2 for text strings, 3 for intervals and 4 for the front
 * page. Choosing a language chains steps 1, 2 and 4. When the front page reports a changed image,
 * DownloadImageTask saves it to private storage. One shared progress dialog stays up across the
 * chain, and on a first run the chain ends by opening MainActivity.
 */
package dk.elnorio.pskive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import connectServer.AsyncResponse;
import connectServer.ParkingAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements AsyncResponse so each ParkingAsyncTask can hand its downloaded text back through
 * processFinish.
 */
public class SettingActivity extends Activity implements AsyncResponse {
	/**
	 * Language id read from preferences, where the default 0 means none has been chosen yet. Most
	 * handlers act only when it is above 0.
	 */
	private int lngId;
	private SharedPreferences sharedPreferences;
	/**
	 * These are filled by getBackgroundUrl from the front page XML and stay null if a tag is
	 * absent.
	 */
	String strBackgroundImageUrl, strBackgroundLastChange;
	String strTargetUrl;
	String lngName; 
	private TextView btnLanguage, btnReminder, btnShare;
	/**
	 * Parallel lists: index i of listLngNames is the display name for the id at index i of
	 * listLngIds, as long as the server sends the tags in pairs and in order.
	 */
	private ArrayList<String> listLngIds, listLngNames;
	/**
	 * Raw interval numbers as sent by the server. listIntervalNames holds the same entries at the
	 * same index, with the localized minutes word appended.
	 */
	private ArrayList<String> listIntervals;
	private ArrayList<String> listIntervalNames;
	/**
	 * Reminder interval in minutes. It defaults to 15 when it was never saved.
	 */
	private int intervalTime;
	/**
	 * Records which request is in flight. It must be set before execute, because processFinish
	 * reads it only when the reply arrives.
	 */
	private int urlKind;
	/**
	 * Localized strings keyed by the XML tag names. They are loaded from preferences at start and
	 * overwritten by the server text on a language change.
	 */
	Map<String, String> mapTextInfos = new HashMap<String, String>();
	/**
	 * One dialog is reused by every request in a chain, and only its message is changed between
	 * steps.
	 */
	private ProgressDialog dialogProcess;
	/**
	 * An AsyncTask can be executed only once, so every request below creates a new instance and
	 * sets its delegate again.
	 */
	ParkingAsyncTask asyncTask = new ParkingAsyncTask();
	/**
	 * The base server address comes from a system property, with a built-in fallback.
	 */
	private String urlServer = System.getProperty("pskive.server", "http://www.parkingapp.example");
	/**
	 * The text and front page endpoints later get "?languageid=" plus the id appended, while the
	 * language and interval lists are fetched as is.
	 */
	private String urlLanguageList = urlServer + "/upload/APPupload/xml/language/";
	private String urlReminderList = urlServer + "/upload/APPupload/xml/timeintervals/";
	private String urlTextInfos = urlServer + "/upload/APPupload/xml/text/";
	private String urlFirstPage = urlServer + "/upload/APPupload/xml/frontpage/";
	/**
	 * Set to true when the screen opens with no stored language. DownloadImageTask then sends the
	 * user on to MainActivity once the image is saved.
	 */
	public Boolean f_FirstUser;
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the activity's
		// window.
		if (dialogProcess != null) dialogProcess.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Left empty so the default back handling does nothing. Navigation on the back key is done in
	 * onKeyDown instead.
	 */
	@Override 
	public void onBackPressed() {
		// Do nothing.
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences must be fetched before loadSavedPreferences, which reads them.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		f_FirstUser = false;
		// The dialog is built once, up front, so every click handler and parser step can show or
		// re-message it.
		dialogProcess = new ProgressDialog(SettingActivity.this);
		dialogProcess.setTitle("Connecting to Server...");
		dialogProcess.setMessage("Please wait...");
		dialogProcess.setCancelable(false);
		dialogProcess.setIndeterminate(true);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		asyncTask.delegate = this; 
		// Fills lngId, mapTextInfos, intervalTime and lngName, which setButtonText uses further
		// down.
		loadSavedPreferences();
		
		// Allow network access on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// First run: with no stored language, the language list is fetched at once and f_FirstUser
		// marks the run so that the chain ends at MainActivity.
		if (lngId < 1) {
			
			dialogProcess.setMessage("Getting Language Setting...");    	  
			dialogProcess.show();
			urlKind = 1;
			// Any earlier task is cancelled before a new one replaces it, so a late reply from it
			// is less likely to reach processFinish under the new urlKind.
			if (asyncTask != null) asyncTask.cancel(true);
			asyncTask = new ParkingAsyncTask();
            asyncTask.delegate = this;
            asyncTask.execute(urlLanguageList);
            
            f_FirstUser = true;
		}
		
		// Home goes back to the caller named by the "activity" extra. "MainActivity" returns
		// there, and any other value or no extra goes to MyMapActivity with isFromNotification
		// set.
		ImageView btnHome = findViewById(R.id.btnSettingHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(getIntent().getStringExtra("activity") != null){
					if(getIntent().getStringExtra("activity").equals("MainActivity")){
						Intent intentMain = new Intent(SettingActivity.this,  
								MainActivity.class); 
						SettingActivity.this.startActivity(intentMain);
						SettingActivity.this.finish();
					}else{
						MyMapActivity.isFromNotification = true;
						Intent intentMain = new Intent(SettingActivity.this,  
								MyMapActivity.class); 
						SettingActivity.this.startActivity(intentMain);
						SettingActivity.this.finish();
					}
				}else{
					MyMapActivity.isFromNotification = true;
					Intent intentMain = new Intent(SettingActivity.this,  
							MyMapActivity.class); 
					SettingActivity.this.startActivity(intentMain);
					SettingActivity.this.finish();
				}
			}
		});
		
		ImageView btnWWW = findViewById(R.id.btnSettingWWW);
		btnWWW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parkingapp.example/?app=yes"));
				SettingActivity.this.startActivity(browserIntent);
			}
		});
		
		// The language buttons act only once a language exists. On a first run, onCreate has
		// already started the list request.
		btnLanguage = findViewById(R.id.btnLanguage);
		btnLanguage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				if (lngId > 0) {
					dialogProcess.setMessage("Getting Language Setting...");    	  
					dialogProcess.show();
					urlKind = 1;
					if (asyncTask != null) asyncTask.cancel(true);
					asyncTask = new ParkingAsyncTask();
		            asyncTask.delegate = SettingActivity.this;
		            asyncTask.execute(urlLanguageList);
				}
			}
		});

		ImageView btnLanguage2 = findViewById(R.id.btnLanguage2);
		btnLanguage2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (lngId > 0) {
					dialogProcess.setMessage("Getting Language setting...");    
					dialogProcess.show();
					urlKind = 1;
					if (asyncTask != null) asyncTask.cancel(true);
					asyncTask = new ParkingAsyncTask();
		            asyncTask.delegate = SettingActivity.this;
		            asyncTask.execute(urlLanguageList);
				}
			}
		});
		
		// The reminder buttons use urlKind 3, so the reply is routed to getIntervalList.
		btnReminder = findViewById(R.id.btnReminder);
		btnReminder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (lngId > 0) {
					dialogProcess.setMessage("Getting Reminder Setting...");    
					dialogProcess.show();
					urlKind = 3;
					if (asyncTask != null) asyncTask.cancel(true);
					asyncTask = new ParkingAsyncTask();
		            asyncTask.delegate = SettingActivity.this;
		            asyncTask.execute(urlReminderList);
				}
			}
		});
		
		ImageView btnReminder2 = findViewById(R.id.btnReminder2);
		btnReminder2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (lngId > 0) {
					dialogProcess.setMessage("Getting Reminder Setting...");    
					dialogProcess.show();
					urlKind = 3;
					if (asyncTask != null) asyncTask.cancel(true);
					asyncTask = new ParkingAsyncTask();
		            asyncTask.delegate = SettingActivity.this;
		            asyncTask.execute(urlReminderList);
				}
			}
		});
		
		// btnShare only receives its label from setButtonText and gets no click listener.
		btnShare = findViewById(R.id.btnShare);
		
		// Called after all three text views are found. It does nothing while lngId is 0.
		setButtonText();
		ImageView btnFacebook = findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Asks the package manager which activities accept a plain-text send. The first
				// one whose activity class name contains "facebook" gets the intent as an explicit
				// component, and if none matches, nothing is launched.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				  shareIntent.setType("text/plain");
				  // A missing key makes get return null, which string concatenation turns into the
				  // text "null".
				  String strFBContent = mapTextInfos.get("ATfacebookheadline") + "\n" + mapTextInfos.get("ATfacebookdescription");
				  shareIntent.putExtra(Intent.EXTRA_TEXT, strFBContent);
				   PackageManager pm = getApplicationContext().getPackageManager();
				  List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
				   for (final ResolveInfo app : activityList) {
				   if (app.activityInfo.name.contains("facebook")) {
				     Log.v("FaceBook Button:", "Clicked");
				     final ActivityInfo activity = app.activityInfo;
				     final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				     shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				     shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				     // setFlags replaces all earlier flags, so the intent leaves with only
				     // NEW_TASK and RESET_TASK_IF_NEEDED.
				     shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				     shareIntent.setComponent(name);
				      startActivity(shareIntent);
				      break;
				     }
				   }				
			}
		});

		ImageView btnTwitter = findViewById(R.id.btnTwitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				
				// Both query values pass through urlEncode, so spaces and characters such as '&'
				// cannot break the query string.
				String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
	                    urlEncode("Tweet text"), urlEncode("https://www.google.fi/"));
	            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
	            final List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
	            // If an installed package starting with "com.twitter" handles the link, the intent
	            // is pinned to it, and the last match wins. Otherwise any handler, such as a
	            // browser, opens it.
	            for (final ResolveInfo info : matches) {
	                if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
	                    intent.setPackage(info.activityInfo.packageName);
	                }
	            }
	            startActivity(intent);
			}
		});

		
		// LinkedIn sharing is done in ShareLinkedInActivity, and this screen finishes.
		ImageView btnLinkedIn = findViewById(R.id.btnLinkedin);
		btnLinkedIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentMain = new Intent(SettingActivity.this,  
						ShareLinkedInActivity.class); 
					SettingActivity.this.startActivity(intentMain);
					SettingActivity.this.finish();
			}
		});
	}

	/**
	 * Form-encodes a value as UTF-8, so spaces become '+'. For example, "a b&c" becomes "a+b%26c".
	 * UTF-8 is always supported, so the catch exists only for the checked exception.
	 */
	public static String urlEncode(final String currentURL) {
        try {
            return URLEncoder.encode(currentURL, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for "
                    + currentURL);
        }
    }
	
	/**
	 * Labels are set only once a language is known. For example, with ATsettingsreminder
	 * "Reminder", intervalTime 15 and ATminutes "min", the reminder button reads "Reminder - 15
	 * min".
	 */
	private void setButtonText() {
		
		if(lngId > 0){
			btnLanguage.setText(mapTextInfos.get("ATsettingslanguage") + " - " + lngName);
			
			btnReminder.setText(mapTextInfos.get("ATsettingsreminder") + " - " + String.valueOf(intervalTime) + " " + mapTextInfos.get("ATminutes"));
			btnShare.setText(mapTextInfos.get("ATshare"));
		}
	}

	/**
	 * Reads back only the keys this screen and its share buttons use. A key that was never stored
	 * comes back as an empty string.
	 */
	private void loadSavedPreferences(){
		lngId = sharedPreferences.getInt("languageid", 0);
		
		if(lngId > 0){
			mapTextInfos.put("ATsettingslanguage", sharedPreferences.getString("ATsettingslanguage", ""));
			mapTextInfos.put("ATsettingsreminder", sharedPreferences.getString("ATsettingsreminder", ""));
			mapTextInfos.put("ATshare", sharedPreferences.getString("ATshare", ""));
			mapTextInfos.put("ATfacebookheadline", sharedPreferences.getString("ATfacebookheadline", ""));
			mapTextInfos.put("ATfacebookdescription", sharedPreferences.getString("ATfacebookdescription", ""));
			mapTextInfos.put("ATtwitterheadline", sharedPreferences.getString("ATtwitterheadline", ""));
			mapTextInfos.put("ATtwitterdesc", sharedPreferences.getString("ATtwitterdesc", ""));
			mapTextInfos.put("ATlinkedinheadline", sharedPreferences.getString("ATlinkedinheadline", ""));
			mapTextInfos.put("ATlinkedindescription", sharedPreferences.getString("ATlinkedindescription", ""));
			mapTextInfos.put("ATminutes", sharedPreferences.getString("ATminutes", ""));
			mapTextInfos.put("ATback", sharedPreferences.getString("ATback", ""));
			mapTextInfos.put("ATmap", sharedPreferences.getString("ATmap", ""));
			mapTextInfos.put("ATsatelite", sharedPreferences.getString("ATsatelite", ""));
			mapTextInfos.put("AThybrid", sharedPreferences.getString("AThybrid", ""));
			mapTextInfos.put("ATstoptimer", sharedPreferences.getString("ATstoptimer", ""));
			mapTextInfos.put("ATstopparking", sharedPreferences.getString("ATstopparking", ""));
			intervalTime = sharedPreferences.getInt("intervalTime", 15);
			
			lngName = sharedPreferences.getString("languageName", "");
		}		
	}
	
	
	/**
	 * Downloads the front page image off the main thread and saves it, and it closes the first-run
	 * flow.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			// Returns null on any network or decode failure, and onPostExecute handles that case.
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			// The file lives in the app's private "imageDir" directory under a fixed name, so each
			// download overwrites the previous one.
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			File mypath=new File(directory, "background.jpg");
	
		    FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(mypath);
			// A null bitmap from a failed download throws here and lands in the same catch as a
			// write failure.
			result.compress(Bitmap.CompressFormat.PNG, 100, fos);
	 	        fos.close();
			} catch (Exception e) {
					e.printStackTrace();
					// The image is not saved, so its change marker is cleared and the next visit fetches it again.
					sharedPreferences.edit().remove("lastimagechange").commit();
					if (fos != null) try { fos.close(); } catch (IOException e2) { }
					// Removes any partial file so that no half-written image is left in place.
					mypath.delete();
			}
			
			// The dialog is dismissed whether or not the save worked.
			if (dialogProcess.isShowing())
				dialogProcess.dismiss();
			
			// Only a first run moves on. Otherwise the user stays on settings with the new image
			// stored.
			if (f_FirstUser) {
				Intent intentMain = new Intent(SettingActivity.this,  
						MainActivity.class); 
					SettingActivity.this.startActivity(intentMain);
					SettingActivity.this.finish();			
			}
		}
	}
	
	/**
	 * Routes each server reply by urlKind. Empty output means the request produced nothing, so the
	 * dialog is closed and the chain stops there.
	 */
	@Override
	public void processFinish(String output) throws ParserConfigurationException, SAXException, IOException {
		
		if (output.length() < 1) {
			if(dialogProcess.isShowing()) dialogProcess.dismiss();
		}
		else {
			if (urlKind == 1) {
				getLanguageList(output);			
			} else if (urlKind == 2) {
				getTextInfos(output);			
			} else if (urlKind == 3) {
				getIntervalList(output);			
			} else if (urlKind == 4) {
				getBackgroundUrl(output);			
			}
		}
	}

	/**
	 * Reads the image link, change marker and target link from tags found after <frontpage> and
	 * before </item>. The image is downloaded only when the marker differs from the stored one.
	 */
	private void getBackgroundUrl(String output) throws IOException {
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();	                
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			StringReader sr = new StringReader(output);
			parser.setInput(sr);	
			
			int parserEvent = parser.getEventType();
			
			boolean insideItem = false;
			
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				
				if(parserEvent == XmlPullParser.START_TAG){
					if((parser.getName()).equalsIgnoreCase("frontpage")){
						insideItem = true;
					} else if((parser.getName()).equalsIgnoreCase("imageurl")){
						if(insideItem) strBackgroundImageUrl = parser.nextText();
					} else if((parser.getName()).equalsIgnoreCase("lastimagechange")){
						if(insideItem) strBackgroundLastChange = parser.nextText();
					} else if((parser.getName()).equalsIgnoreCase("targeturl")){
						if(insideItem) strTargetUrl = parser.nextText();
					}
				} else if(parserEvent == XmlPullParser.END_TAG){
					if((parser.getName()).equalsIgnoreCase("item")){
						insideItem = false;
					}
				}
				parserEvent = parser.next(); 
			}			
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			// For example, a stored marker "" against any non-empty new marker counts as a change
			// and triggers the download. An identical marker skips it and only closes the dialog.
			if(sharedPreferences.getString("lastimagechange", "")
					.equals(strBackgroundLastChange) == false ) {
				
				// The new values are committed before the download starts. If saving the image
				// fails, DownloadImageTask removes the marker again so the next visit retries.
				editor.putString("lastimagechange", strBackgroundLastChange);
				editor.putString("targetUrl", strTargetUrl);
				editor.putString("imageurl", strBackgroundImageUrl);
				dialogProcess.setMessage("Downloading the background Image...");
				editor.commit();
				
				new DownloadImageTask().execute(strBackgroundImageUrl);
			}
			else {
				if(dialogProcess.isShowing()) dialogProcess.dismiss();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if(dialogProcess.isShowing()) dialogProcess.dismiss();
		}		
	}

	/**
	 * Collects every <timeinterval> inside <intervals> into the two parallel lists, then shows
	 * them as a choice dialog. For example, "30" with ATminutes "min" appears as "30 min".
	 */
	private void getIntervalList(String output) throws IOException {
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();	                
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			StringReader sr = new StringReader(output);
			parser.setInput(sr);	
			
			int parserEvent = parser.getEventType();
			
			boolean insideItem = false;
			String temp;
			listIntervals = new ArrayList<String>();
			listIntervalNames = new ArrayList<String>();
			
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				
				if(parserEvent == XmlPullParser.START_TAG){
					if((parser.getName()).equalsIgnoreCase("intervals")){
						insideItem = true;
					} else if((parser.getName()).equalsIgnoreCase("timeinterval")){
						if(insideItem) {
							temp = parser.nextText();
							listIntervals.add(temp);
							listIntervalNames.add(temp + " " + mapTextInfos.get("ATminutes"));
						}
					}
				}
				else if(parserEvent == XmlPullParser.END_TAG){
					if((parser.getName()).equalsIgnoreCase("item")){
						insideItem = false;
					}
				}
				parserEvent = parser.next(); 
			}			
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// The dialog closes and the choices are shown even after a parse error, with whatever
		// entries were read before it.
		if(dialogProcess.isShowing()) dialogProcess.dismiss();
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(mapTextInfos.get("ATsettingsreminder"));
	    builder.setItems(listIntervalNames.toArray(
	    		new CharSequence[listIntervalNames.size()]), 
	    		new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	// The raw server text must be a plain integer, or parseInt throws
	        	// NumberFormatException.
	        	intervalTime = Integer.parseInt(listIntervals.get(item));
	        	// The reminder buttons start this request only when lngId > 0, so the interval is
	        	// saved here.
	        	if (lngId > 0) {
	        		SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("intervalTime", intervalTime);
					editor.commit();
	        	}
	        	setButtonText();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Each recognized tag inside <settings> overwrites its entry in mapTextInfos, and unknown tags
	 * are ignored. The whole map is then saved, and the chain moves on to the front page request.
	 */
	private void getTextInfos(String output) throws IOException {
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();	                
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			StringReader sr = new StringReader(output);
			parser.setInput(sr);	
			int parserEvent = parser.getEventType();
			
			boolean insideItem = false;
			
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				if(parserEvent == XmlPullParser.START_TAG){
					if((parser.getName()).equalsIgnoreCase("settings")){
						insideItem = true;
					} else if((parser.getName()).equalsIgnoreCase("ATfrontpagestartparking")){
						if(insideItem) {
							mapTextInfos.put("ATfrontpagestartparking", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATparkandgototimer")){					
						if(insideItem) {
							mapTextInfos.put("ATparkandgototimer", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATparknow")){
						if(insideItem) {
							mapTextInfos.put("ATparknow", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATfindmycar")){
						if(insideItem) {
							mapTextInfos.put("ATfindmycar", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATstopparking")){
						if(insideItem) {
							mapTextInfos.put("ATstopparking", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("AThereisyourcarparked")){
						if(insideItem) {
							mapTextInfos.put("AThereisyourcarparked", parser.nextText());
						}						
					} else if((parser.getName()).equalsIgnoreCase("ATminutes")){
						if(insideItem) {
							mapTextInfos.put("ATminutes", parser.nextText());
						}						
					} else if((parser.getName()).equalsIgnoreCase("AThourssettimer")){
						if(insideItem) {
							mapTextInfos.put("AThourssettimer", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("AThourssettimer")){
						if(insideItem) {
							mapTextInfos.put("AThourssettimer", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATsettingslanguage")){
						if(insideItem) {
							mapTextInfos.put("ATsettingslanguage", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATsettingsreminder")){
						if(insideItem) {
							mapTextInfos.put("ATsettingsreminder", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATshare")){
						if(insideItem) {
							mapTextInfos.put("ATshare", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATlocalnotification")){
						if(insideItem) {
							mapTextInfos.put("ATlocalnotification", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATfacebookheadline")){
						if(insideItem) {
							mapTextInfos.put("ATfacebookheadline", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATfacebookdescription")){
						if(insideItem) {
							mapTextInfos.put("ATfacebookdescription", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATtwitterheadline")){
						if(insideItem) {
							mapTextInfos.put("ATtwitterheadline", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATtwitterdesc")){
						if(insideItem) {
							mapTextInfos.put("ATtwitterdesc", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATlinkedinheadline")){
						if(insideItem) {
							mapTextInfos.put("ATlinkedinheadline", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATlinkedindescription")){
						if(insideItem) {
							mapTextInfos.put("ATlinkedindescription", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATthankyouforshareing")){
						if(insideItem) {
							mapTextInfos.put("ATthankyouforshareing", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATback")){
						if(insideItem) {
							mapTextInfos.put("ATback", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATmap")){
						if(insideItem) {
							mapTextInfos.put("ATmap", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATsatelite")){
						if(insideItem) {
							mapTextInfos.put("ATsatelite", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("AThybrid")){
						if(insideItem) {
							mapTextInfos.put("AThybrid", parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("ATstoptimer")){
						if(insideItem) {
							mapTextInfos.put("ATstoptimer", parser.nextText());
						}
					}	
				}
				else if(parserEvent == XmlPullParser.END_TAG){
					if((parser.getName()).equalsIgnoreCase("item")){
						insideItem = false;
					}
				}
				parserEvent = parser.next(); 
			}			
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
		    
		    // Writes every key now in the map, including ones loaded earlier, under the same names
		    // loadSavedPreferences reads back.
		    Set<String> tempsetKey = mapTextInfos.keySet();
		    for(String s : tempsetKey) {
		    	editor.putString(s, mapTextInfos.get(s));
		    }  
		    editor.commit();
     		
			// Refreshes the labels right away with the newly fetched language text.
			setButtonText();
			
			// Set before execute so the reply is parsed by getBackgroundUrl. The dialog stays open
			// across this step.
			urlKind = 4;
			dialogProcess.setMessage("Getting Text Information...");
			  asyncTask = new ParkingAsyncTask();
		    asyncTask.delegate = SettingActivity.this;
		    asyncTask.execute(urlFirstPage + "?languageid=" + String.valueOf(lngId));

			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if(dialogProcess.isShowing()) dialogProcess.dismiss();
		}		
	}

	/**
	 * Builds the parallel id and name lists from tags inside <settings> and shows the names for
	 * the user to pick. A pick saves the id and name, then fetches the text strings for that id.
	 */
	private void getLanguageList(String output) throws IOException {
		
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();	                
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			StringReader sr = new StringReader(output);
			parser.setInput(sr);	
			
			int parserEvent = parser.getEventType();
			
			boolean insideItem = false;
			
			listLngIds = new ArrayList<String>();
			listLngNames = new ArrayList<String>();
			
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				
				if(parserEvent == XmlPullParser.START_TAG){
					if((parser.getName()).equalsIgnoreCase("settings")){
						insideItem = true;
					} else if((parser.getName()).equalsIgnoreCase("languageid")){
						if(insideItem) {
							listLngIds.add(parser.nextText());
						}
					} else if((parser.getName()).equalsIgnoreCase("languagedisplay")){
						if(insideItem) listLngNames.add(parser.nextText());
					}					
				}
				else if(parserEvent == XmlPullParser.END_TAG){
					if((parser.getName()).equalsIgnoreCase("item")){
						insideItem = false;
					}
				}
				parserEvent = parser.next(); 
			}			
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// As with intervals, the choice dialog opens even after a parse error, listing whatever
		// was collected.
		if(dialogProcess.isShowing()) dialogProcess.dismiss();
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Language");
	    builder.setItems(listLngNames.toArray(
	    		new CharSequence[listLngIds.size()]), 
	    		new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	// The chosen row index selects from both lists, so they must have the same order.
	        	// The id must be numeric for parseInt.
	        	lngId = Integer.parseInt(listLngIds.get(item));
	        	lngName = listLngNames.get(item);
	        	
	        	// An id of 0 or below is neither saved nor used for a request.
	        	if (lngId > 0) {
	        		SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("languageid", lngId);
					editor.putString("languageName", lngName);
					editor.commit();
					
					// The dialog is shown again here and stays up through steps 2 and 4, until
					// getBackgroundUrl or DownloadImageTask dismisses it.
					dialogProcess.show();
					urlKind = 2;
					asyncTask = new ParkingAsyncTask();
					dialogProcess.setMessage("Getting Text Information...");
		            asyncTask.delegate = SettingActivity.this;
		            // urlKind 2 routes the reply to getTextInfos, which then starts step 4 itself.
		            asyncTask.execute(SettingActivity.this.urlTextInfos + "?languageid=" + String.valueOf(lngId));
		            Log.v("THIS IS URL", SettingActivity.this.urlTextInfos + "?languageid=" + String.valueOf(lngId));
	        	}
	        	
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
		
    /**
     * Opens the link and decodes the stream into a bitmap. Any exception is logged and gives null,
     * and decodeStream also yields null for data it cannot decode.
     */
    private Bitmap loadImageFromNetwork(String url) {
    	Bitmap bitmap = null;
    	try {
    		bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
  	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
    
    /**
     * Handles the back key. "MainActivity" in the "activity" extra returns there, any other value
     * goes to MyMapActivity, and, unlike the home button, no extra at all leads to MainActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
        	// Set for every back press, before the branch, so it is true even when MainActivity is
        	// opened.
        	MyMapActivity.isFromNotification = true;
        	if (getIntent().getStringExtra("activity") != null) {
        		if (getIntent().getStringExtra("activity").equals("MainActivity")) {
        			Intent intentMain = new Intent(SettingActivity.this,  
        					MainActivity.class); 
	       				SettingActivity.this.startActivity(intentMain);
	       				SettingActivity.this.finish();
        		}
        		else {
        			MyMapActivity.isFromNotification = true;
    				Intent intentMain = new Intent(SettingActivity.this,  
    						MyMapActivity.class); 
    					SettingActivity.this.startActivity(intentMain);
    					SettingActivity.this.finish();        			
        		}
        	}
        	else {
        		Intent intentMain = new Intent(SettingActivity.this,  
        				MainActivity.class); 
	       		SettingActivity.this.startActivity(intentMain);
	       		SettingActivity.this.finish();        		
        	}
        }

        // The event still goes on to the default handling, which for back ends in the empty
        // onBackPressed.
        return super.onKeyDown(keyCode, event);
    }
}
