/*
 * Reports whether Bluetooth LE is usable: true only when the OS is API 18 or later, the package
 * manager declares the BLE feature, and a BluetoothManager with a non-null adapter is available;
 * any other case returns false.
 */
package com.example.bletohud.bleDevice;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class BleSupport {

    private static boolean isBleSupported(Context context) {

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
