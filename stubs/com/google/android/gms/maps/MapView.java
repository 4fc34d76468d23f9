// Stand-in for Google Maps' MapView: the map renderer and its Google service can't run here.
// A plain view that hands out one GoogleMap. Like a real map, it is drawn (as a solid green area)
// only once its screen hands it onResume.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    /**
     * Empty here; the real view needs this call before it shows any map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        setBackgroundColor(Color.rgb(170, 211, 160));
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public GoogleMap getMap() {
        return map;
    }
}
