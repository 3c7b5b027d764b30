/*
 * Dialog button listener that keeps a ReMessageHintActivity reference; a click runs no code of its
 * own.
 */
package com.ixdario.authentication.ui;

import android.content.DialogInterface;

class ReMessageHintDismissListener implements DialogInterface.OnClickListener {
    ReMessageHintDismissListener(ReMessageHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    final ReMessageHintActivity activity;
}
