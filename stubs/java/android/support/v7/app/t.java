// Stand-in for android.support.v7.app.t, the support library's AlertDialog.Builder (obfuscated
// name): builds a platform android.app.AlertDialog.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class t {
    private final AlertDialog.Builder builder;

    public t(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** setMessage */
    public t b(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /** setTitle */
    public t a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** setPositiveButton */
    public t a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** create */
    public AlertDialog b() {
        return builder.create();
    }
}
