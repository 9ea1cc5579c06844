// Small replacement for the com.kongzue.dialog library, written for this app (com.ir.camera);
// only the members the app calls.
package com.kongzue.dialog.util;

import android.app.Dialog;

/** Base of the dialogs: holds the Android dialog shown. */
public abstract class BaseDialog {
    protected Dialog dialog;

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
