// Small replacement for the com.kongzue.dialog library, written for this app (com.ir.camera);
// only the members the app calls. Built on android.widget.Toast.
package com.kongzue.dialog.v3;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A short tip that goes by itself. It is made with the application context, since callers may
 * finish() right after; the type does not change the look.
 */
public final class TipDialog {
    public enum TYPE {
        SUCCESS, WARNING, ERROR
    }

    public static void show(AppCompatActivity activity, String message, TYPE type) {
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(AppCompatActivity activity, int messageResId, TYPE type) {
        show(activity, activity.getString(messageResId), type);
    }
}
