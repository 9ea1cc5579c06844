// Small replacement for the com.kongzue.dialog library, written for this app (com.ir.camera);
// only the members the app calls.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {

    /**
     * Called when a dialog button is clicked.
     *
     * @return true to keep the dialog open, false to let it close
     */
    boolean onClick(BaseDialog dialog, View button);
}
