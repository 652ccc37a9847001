package dk.elnorio.pskive;

/**
 * MyMapActivity keeps a field of this type; the map screen tracks the position itself, through
 * its own LocationListener.
 */
public class GPSTracker {
}
