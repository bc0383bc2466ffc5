/*
 * Gives every OnGetDataListener callback an empty body, so callers subclass it and override only
 * what they need. Update stores this type and calls it during an OTA upload.
 */
package com.example.bletohud.bleDevice.listener;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

import java.util.List;

public class OnAbsGetDataListener implements OnGetDataListener {
    @Override
    public void onGetFirmwareInfo(FirmwareInfo firmwareInfo) {

    }

    @Override
    public void onGetFirmwareInfoFailed() {

    }

    @Override
    public void onGetOTAInfo(OTAInfo otaInfo) {

    }

    /**
     * Update posts this to its handler's thread when reading or merging the OTA file throws.
     */
    @Override
    public void onGetOTAInfoFailed() {

    }

    @Override
    public void onGetTPMS(List<TPMS> list) {

    }

    @Override
    public void onGetTPMSFailed() {

    }

    @Override
    public void onGetHudLight(int light) {

    }

    @Override
    public void onGetHudLightFailed() {

    }

    @Override
    public void onGetSpeedRate(int rate) {

    }

    @Override
    public void onGetSpeedRateFailed() {

    }

    @Override
    public void dataError(String cipString) {

    }

    @Override
    public void unKnowData(String data) {

    }

    @Override
    public void onGetDiyData(String firmwareInfo) {

    }

    @Override
    public void onGetDiyDataFailed() {

    }

    @Override
    public void onGetOBD(String otaInfo) {

    }

    @Override
    public void onGetOBDFailed() {

    }
    @Override
    public void onGetPhoneNum(String call) {

    }

    /**
     * Update passes acknowledged packets over total, e.g. 1/3, 2/3, then 1.0 for a three-packet
     * file.
     */
    @Override
    public void onProgress(double pro) {

    }

    @Override
    public void onHudState(String data) {

    }
}
