/*
 * Dialog button listener that keeps a MessageHintActivity reference; a click runs no code of its
 * own.
 */
package com.ixdario.authentication.ui;

import android.content.DialogInterface;

class MessageHintDismissListener implements DialogInterface.OnClickListener {
    MessageHintDismissListener(MessageHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    final MessageHintActivity activity;
}
