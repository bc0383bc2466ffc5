/*
 * Callbacks for data read from the device. Most queries pair a result method with a Failed method,
 * and there are extra hooks for data errors, unrecognized data, phone numbers, OTA progress and
 * HUD state.
 */
package com.example.bletohud.bleDevice.listener;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

import java.util.List;

public interface OnGetDataListener {

    void onGetFirmwareInfo(FirmwareInfo firmwareInfo);

    void onGetFirmwareInfoFailed();

    void onGetOTAInfo(OTAInfo otaInfo);

    void onGetOTAInfoFailed();

    void onGetTPMS(List<TPMS> tpmsList);

    void onGetTPMSFailed();

    void onGetHudLight(int light);

    void onGetHudLightFailed();

    void onGetSpeedRate(int rate);

    void onGetSpeedRateFailed();

    void dataError(String cipString);

    void unKnowData(String data);

    void onGetDiyData(String firmwareInfo);

    void onGetDiyDataFailed();

    void onGetOBD(String otaInfo);

    void onGetOBDFailed();

    void onGetPhoneNum(String phoneNumber);

    /**
     * Update reports a fraction from above 0 up to 1.0 here, one step per device reply.
     */
    void onProgress(double pro);

    void onHudState(String hudState);

}
