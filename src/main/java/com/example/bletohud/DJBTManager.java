/*
 * Hands out one shared BluetoothChatService, created on the first getInstance call inside a lock
 * on the class; every later call returns that same object.
 */
package com.example.bletohud;

import com.example.bletohud.bleDevice.BluetoothChatService;

/**
 * 持有唯一的 BluetoothChatService，首次调用时创建。
 */
public class DJBTManager {

    private static BluetoothChatService instance = null;

    /**
     * Private, so the class is reached only through getInstance.
     */
    private DJBTManager() {
    }

    public static BluetoothChatService getInstance() {
        if (instance == null) {
            synchronized (DJBTManager.class) {
                if (instance == null) {
                    instance = new BluetoothChatService();
                }
            }
        }
        return instance;
    }
}
