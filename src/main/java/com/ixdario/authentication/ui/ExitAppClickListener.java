/*
 * Negative button of the forced update dialog: declining ends the app through
 * AgentApplication.finishAll instead of continuing startup.
 */
package com.ixdario.authentication.ui;

import android.content.DialogInterface;

import com.ixdario.authentication.control.AgentApplication;

class ExitAppClickListener implements DialogInterface.OnClickListener {
    final AppVersionResponseListener owner;

    ExitAppClickListener(AppVersionResponseListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AgentApplication.getInstance().finishAll();
    }
}
