/*
 * Negative button of the skippable update dialog: ignoring the update continues startup through
 * checkFirstOpen, the same call used when no update is found.
 */
package com.ixdario.authentication.ui;

import android.content.DialogInterface;

class SkipUpdateClickListener implements DialogInterface.OnClickListener {
    final AppVersionResponseListener owner;

    SkipUpdateClickListener(AppVersionResponseListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.owner.activity.checkFirstOpen();
    }
}
