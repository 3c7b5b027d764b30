/*
 * Dialog button listener that keeps a LoginMessageHintActivity reference; a click runs no code of
 * its own.
 */
package com.ixdario.authentication.ui;

import android.content.DialogInterface;

class LoginHintDismissListener implements DialogInterface.OnClickListener {
    LoginHintDismissListener(LoginMessageHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    final LoginMessageHintActivity activity;
}
