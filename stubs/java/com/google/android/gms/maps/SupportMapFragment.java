// Stand-in for Google Maps' SupportMapFragment: a support Fragment with a plain view (no tiles, no
// renderer, no Google services) whose GoogleMap keeps what the app puts on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * Returns the same map from construction on; the library's getMap may return null while the
     * map is not ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity()) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                map.onLoaded();
            }
        };
        view.setBackgroundColor(0xffb3d9a5);
        return view;
    }
}
