/*
 * doInBackground reads only urls[0], so a missing argument fails like any other error. An error
 * HTTP status makes getInputStream throw, which also ends in the empty string. onPostExecute runs
 * on the UI thread and needs delegate assigned before execute; a null delegate or an exception
 * from processFinish is caught and logged.
 */
package connectServer;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the body of a URL off the UI thread and hands it to the delegate on the UI thread.
 * On any failure the delegate gets an empty string.
 */
public class ParkingAsyncTask extends AsyncTask<String, Void, String> {
	public AsyncResponse delegate = null;

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toString("UTF-8");
			} finally {
				// Runs after the return value is built and also when reading fails.
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.d("ParkingAsyncTask", e.toString());
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			delegate.processFinish(result);
		} catch (Exception e) {
			Log.e("ParkingAsyncTask", "processFinish failed", e);
		}
	}
}
