// Small replacement for the com.kongzue.dialog library, written for this app (com.ir.camera);
// only the members the app calls. Built on android.app.AlertDialog (message only).
package com.kongzue.dialog.v3;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A waiting message that stays until dismiss(); one at a time.
 */
public final class WaitDialog {
    private static AlertDialog current;

    public static void show(AppCompatActivity activity, String message) {
        dismiss();
        current = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false).create();
        current.show();
    }

    public static void dismiss() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }
}
