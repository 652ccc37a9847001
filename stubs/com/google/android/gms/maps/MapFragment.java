/* Stand-in for Google Play services maps (not served by any registry here): it draws nothing and keeps what MyMapActivity hands it. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE0E0D0);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
