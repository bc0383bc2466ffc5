/*
 * Callbacks for each stage of a connection attempt, identified by the device address.
 */
package com.example.bletohud.bleDevice.listener;

public interface OnConnectListener {

    void onConnectSuccess(String address);

    void onConnectting(String address);

    void onConnectFailed(String address);

    void onConnectSuccessWithDevice(String name, String address);
}
