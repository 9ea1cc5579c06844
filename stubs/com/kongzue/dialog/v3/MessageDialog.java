// Small replacement for the com.kongzue.dialog library, written for this app (com.ir.camera);
// only the members the app calls. Built on android.app.AlertDialog.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

/**
 * A title, a message, an OK and a Cancel button. OK calls the listener and then closes the
 * dialog unless the listener returned true; Cancel closes it.
 */
public class MessageDialog extends BaseDialog {
    private final AppCompatActivity activity;
    private int titleResId, messageResId, okButtonResId, cancelButtonResId;
    private OnDialogButtonClickListener onOkButtonClickListener;

    private MessageDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    /** Accepted; the look does not change. */
    public MessageDialog setStyle(DialogSettings.STYLE style) {
        return this;
    }

    /** Accepted; the look does not change. */
    public MessageDialog setTheme(DialogSettings.THEME theme) {
        return this;
    }

    public MessageDialog setTitle(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public MessageDialog setMessage(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    public MessageDialog setOkButton(int okButtonResId) {
        this.okButtonResId = okButtonResId;
        return this;
    }

    public MessageDialog setCancelButton(int cancelButtonResId) {
        this.cancelButtonResId = cancelButtonResId;
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog show() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(okButtonResId, null)
                .setNegativeButton(cancelButtonResId, null)
                .create();
        dialog = alertDialog;
        alertDialog.show();
        // Set on the button itself, so that the listener's answer can keep the dialog open.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (onOkButtonClickListener == null || !onOkButtonClickListener.onClick(this, v)) {
                dismiss();
            }
        });
        return this;
    }
}
