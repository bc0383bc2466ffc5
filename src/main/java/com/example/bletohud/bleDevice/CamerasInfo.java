/*
 * Immutable holder of one camera's type, distance and speed limit, set once in the constructor and
 * read through getters; nothing here checks ranges or units.
 */
package com.example.bletohud.bleDevice;

/**
 * 一个摄像头的信息: 类型, 距离, 限速
 */
public class CamerasInfo {

    private final int cameraType;
    private final int cameraDistance;
    private final int cameraSpeed;

    public CamerasInfo(int cameraType, int cameraDistance, int cameraSpeed) {
        this.cameraType = cameraType;
        this.cameraDistance = cameraDistance;
        this.cameraSpeed = cameraSpeed;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getCameraDistance() {
        return cameraDistance;
    }

    public int getCameraSpeed() {
        return cameraSpeed;
    }
}
