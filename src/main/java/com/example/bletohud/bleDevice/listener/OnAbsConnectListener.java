/*
 * Empty defaults for the connecting and device-name callbacks; subclasses still implement
 * onConnectSuccess and onConnectFailed.
 */
package com.example.bletohud.bleDevice.listener;

public abstract class OnAbsConnectListener implements OnConnectListener {
    @Override
    public void onConnectting(String address) {

    }

    @Override
    public void onConnectSuccessWithDevice(String name, String address) {

    }
}
