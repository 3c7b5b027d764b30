/*
 * Positive button of the skippable update dialog: it opens the stored downloadUrl of the splash
 * activity with a view intent, the same way the forced dialog's update button does.
 */
package com.ixdario.authentication.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MinorUpdateOpenListener implements DialogInterface.OnClickListener {
    final AppVersionResponseListener owner;

    MinorUpdateOpenListener(AppVersionResponseListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(owner.owner.activity.downloadUrl));
        owner.owner.activity.startActivity(intent);
    }
}
