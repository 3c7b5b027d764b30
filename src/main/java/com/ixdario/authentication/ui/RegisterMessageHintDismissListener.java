package com.ixdario.authentication.ui;

import android.content.DialogInterface;

/**
 * Dialog click handler that takes no action.
 */
class RegisterMessageHintDismissListener implements DialogInterface.OnClickListener {
    RegisterMessageHintDismissListener(RegisterMessageHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    final RegisterMessageHintActivity activity;
}
