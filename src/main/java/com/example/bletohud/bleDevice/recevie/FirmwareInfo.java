/*
 * Immutable result of the HUD's firmware query, holding the model, hardware, software and protocol
 * strings as passed; the constructor's fifth argument is dropped.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * HUD固件信息 (0x0E 返回)
 */
public class FirmwareInfo {

    private final String model;
    private final String hardware;
    private final String software;
    private final String protocol;

    /**
     * @param extra 接收线程传入空串, 不保存
     */
    public FirmwareInfo(String model, String hardware, String software, String protocol, String extra) {
        // There are no null or format checks; each string is kept exactly as given.
        this.model = model;
        this.hardware = hardware;
        this.software = software;
        this.protocol = protocol;
    }

    // 型号
    public String getModel() {
        return model;
    }

    // 硬件版本
    public String getHardware() {
        return hardware;
    }

    // 软件版本
    public String getSoftware() {
        return software;
    }

    // 协议版本
    public String getProtocol() {
        return protocol;
    }
}
