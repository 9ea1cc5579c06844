// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
package com.serenegiant.common;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BaseActivity extends AppCompatActivity {
    /**
     * True when WRITE_EXTERNAL_STORAGE is granted.
     */
    protected boolean checkPermissionWriteExternalStorage() {
        // Only checks; the library's version also asks the user for the permission when it is
        // missing, and returns false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
