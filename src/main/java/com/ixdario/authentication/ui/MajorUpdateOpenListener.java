/*
 * Positive button of the forced update dialog: it builds a view intent for downloadUrl, read from
 * the splash activity through owner.owner, and leaves the system to choose the handler.
 */
package com.ixdario.authentication.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MajorUpdateOpenListener implements DialogInterface.OnClickListener {
    final AppVersionResponseListener owner;

    MajorUpdateOpenListener(AppVersionResponseListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(owner.owner.activity.downloadUrl));
        owner.owner.activity.startActivity(intent);
    }
}
