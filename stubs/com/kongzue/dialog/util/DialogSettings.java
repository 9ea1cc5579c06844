// Small replacement for the com.kongzue.dialog library, written for this app (com.ir.camera);
// only the members the app calls.
package com.kongzue.dialog.util;

/** Style and theme names the dialogs accept. */
public final class DialogSettings {
    public enum STYLE {
        STYLE_IOS
    }

    public enum THEME {
        DARK
    }
}
