// Stand-in for Google Maps' MapView: the map renderer and its Google service can't run here.
// A plain view, shown as a solid green area, that hands out one GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(170, 211, 160));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public GoogleMap getMap() {
        return map;
    }
}
