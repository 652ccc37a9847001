/*
 * Callback through which ParkingAsyncTask passes a fetched body to its caller on the UI thread;
 * anything it throws is only logged there.
 */
package connectServer;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Receives the body that a ParkingAsyncTask fetched; an empty string means nothing came.
 */
public interface AsyncResponse {
	void processFinish(String output) throws ParserConfigurationException, SAXException, IOException;
}
