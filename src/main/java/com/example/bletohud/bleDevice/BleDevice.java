/*
 * Wraps a BluetoothDevice for pairing; the device is fixed at construction and getDevice returns
 * the object passed in.
 */
package com.example.bletohud.bleDevice;

import android.bluetooth.BluetoothDevice;

/**
 * 配对用的设备
 */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
