// Stand-in for the USB camera SDK (com.serenegiant), which no registry serves: only what this app calls.
// It does the work over Android's UsbManager: attach, detach and permission broadcasts.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private boolean mRegistered;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context;
        mListener = listener;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Listens for attach, detach and permission answers, then reports the devices already attached.
     */
    public synchronized void register() {
        if (mRegistered) return;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
        mRegistered = true;
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            mListener.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (!mRegistered) return;
        mContext.unregisterReceiver(mUsbReceiver);
        mRegistered = false;
    }

    public synchronized boolean isRegistered() {
        return mRegistered;
    }

    /**
     * Connects at once when permission is held, else asks UsbManager and acts on its answer.
     */
    public void requestPermission(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            processConnect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, 0));
        }
    }

    /**
     * Unregisters and disconnects every connected device.
     */
    public void destroy() {
        unregister();
        List<UsbControlBlock> blocks;
        synchronized (mCtrlBlocks) {
            blocks = new ArrayList<>(mCtrlBlocks.values());
            mCtrlBlocks.clear();
        }
        for (UsbControlBlock block : blocks) {
            mListener.onDisconnect(block.getDevice(), block);
        }
    }

    private void processConnect(UsbDevice device) {
        // This stub builds a new control block on every connect and reports createNew as true,
        // replacing any block held under the same device name; the library reuses a block it
        // already holds for the device and then passes false.
        UsbControlBlock ctrlBlock = new UsbControlBlock(device);
        synchronized (mCtrlBlocks) {
            mCtrlBlocks.put(device.getDeviceName(), ctrlBlock);
        }
        mListener.onConnect(device, ctrlBlock, true);
    }

    private void processDettach(UsbDevice device) {
        UsbControlBlock ctrlBlock;
        synchronized (mCtrlBlocks) {
            ctrlBlock = mCtrlBlocks.remove(device.getDeviceName());
        }
        if (ctrlBlock != null) mListener.onDisconnect(device, ctrlBlock);
        mListener.onDettach(device);
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    mListener.onCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                processDettach(device);
            }
        }
    };

    /**
     * One connected device.
     */
    public static final class UsbControlBlock {
        private final UsbDevice mDevice;

        /**
         * The block only holds the device; the library's control block opens a connection to the
         * device through UsbManager.
         */
        UsbControlBlock(UsbDevice device) {
            mDevice = device;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }
    }
}
