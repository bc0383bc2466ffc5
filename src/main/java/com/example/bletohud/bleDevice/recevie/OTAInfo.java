/*
 * Immutable flag telling whether one firmware-update packet succeeded, fixed when constructed.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * OTA 每包的返回结果
 */
public class OTAInfo {

    private final boolean success;

    public OTAInfo(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
