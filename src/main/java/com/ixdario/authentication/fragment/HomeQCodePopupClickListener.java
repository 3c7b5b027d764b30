/*
 * Opens a dialog that shows HomeFragment's QR bitmap enlarged when the QR view is tapped.
 * HomeQCodeResponseListener installs this listener, and the listener reaches the fragment through
 * it.
 */
package com.ixdario.authentication.fragment;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdario.authentication.R;

class HomeQCodePopupClickListener implements View.OnClickListener {
    final HomeQCodeResponseListener responseListener;

    HomeQCodePopupClickListener(HomeQCodeResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onClick(View v) {
        // Inflating with a null root drops any layout parameters declared on the layout's root
        // element; the dialog's setView supplies the parent instead.
        View layout = LayoutInflater.from(responseListener.fragment.getActivity())
                .inflate(R.layout.popwindow_layout, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.iv_code);
        // qrBitmap is read at click time, so the dialog shows the latest decoded image, or an
        // empty view while it is still null.
        imageView.setImageBitmap(responseListener.fragment.qrBitmap);
        new AlertDialog.Builder(responseListener.fragment.getActivity())
                .setView(layout)
                .show();
    }
}
