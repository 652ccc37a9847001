package dk.elnorio.pskive;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import parkingserver.ParkingServer;

/** Points the app at the stub server on this machine and runs its AsyncTasks in line. */
final class TestHost {
	private static HttpServer server;

	static String start() throws IOException {
		if (server == null) server = ParkingServer.start(0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("pskive.server", base);
		System.setProperty("pskive.directions", base);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return base;
	}
}
