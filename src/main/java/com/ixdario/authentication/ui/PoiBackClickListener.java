/*
 * Click listener that closes the PoiKeywordSearchActivity it was built with.
 */
package com.ixdario.authentication.ui;

import android.view.View;

class PoiBackClickListener implements View.OnClickListener {
    PoiBackClickListener(PoiKeywordSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

    final PoiKeywordSearchActivity activity;
}
