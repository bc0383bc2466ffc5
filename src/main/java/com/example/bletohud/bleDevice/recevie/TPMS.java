/*
 * Mutable record of one tyre's readings, filled through setters; every field is a plain int that
 * stays 0 until set, with no range checks.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * 一个轮胎的胎压信息
 */
public class TPMS {

    private int POS;
    /**
     * Held as a signed int; QueryTest reads back 0x01020304 as 16909060.
     */
    private int ID;
    private int KPA;
    private int TEMP;
    private int VBAT;

    // 位置
    public int getPOS() {
        return POS;
    }

    public void setPOS(int POS) {
        this.POS = POS;
    }

    // 传感器ID
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    // 胎压 kPa
    public int getKPA() {
        return KPA;
    }

    public void setKPA(int KPA) {
        this.KPA = KPA;
    }

    // 温度
    public int getTEMP() {
        return TEMP;
    }

    public void setTEMP(int TEMP) {
        this.TEMP = TEMP;
    }

    // 电量
    public int getVBAT() {
        return VBAT;
    }

    public void setVBAT(int VBAT) {
        this.VBAT = VBAT;
    }
}
