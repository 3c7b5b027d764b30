/*
 * Click listener bound to a single map Marker; a click hands that marker to the activity's
 * startNavigation. Because the marker is fixed at construction, each marker needs its own
 * instance.
 */
package com.ixdario.authentication.ui;

import android.view.View;

import com.amap.api.maps2d.model.Marker;

class PoiMarkerClickListener implements View.OnClickListener {
    PoiMarkerClickListener(PoiKeywordSearchActivity activity, Marker marker) {
        this.activity = activity;
        this.marker = marker;
    }

    @Override
    public void onClick(View v) {
        activity.startNavigation(marker);
    }

    final PoiKeywordSearchActivity activity;
    final Marker marker;
}
