// Small stand-in for the com.wheel wheel picker widget used by MyMapActivity:
// the listener told when a wheel starts and stops scrolling.
package com.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
