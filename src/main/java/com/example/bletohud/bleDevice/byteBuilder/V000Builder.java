/*
 * Encodes HUD commands (navigation, text, images, calls, camera alerts, heartbeats, firmware
 * chunks) into byte frames and passes each one to a Handler for transmission. Most senders call a
 * private builder that fills an array index by index. The builder then wraps the array with
 * ToolUtil.getOldWriteData or ToolUtil.getWriteData, and the sender posts it as the obj of a
 * MSG_REQUEST message. The Entity-based helpers work as a pair: setByteDataToEnity must run first
 * to fill each Entity's argument and length bytes, and buildCmdData then joins them.
 * cancelShowRoadImage and clearText return their frame to the caller instead of posting it. A
 * CountDownTimer field, once started, sends one follow-up camera frame after five seconds.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.BluetoothChatService.DataHandler;
import com.example.bletohud.bleDevice.BuildByteMethod;
import com.example.bletohud.bleDevice.CamerasInfo;
import com.example.bletohud.bleDevice.log.L;
import com.example.bletohud.bleDevice.utils.AesUtil;
import com.example.bletohud.bleDevice.utils.Md5Util;
import com.example.bletohud.bleDevice.utils.ToolUtil;
import com.example.bletohud.bleDevice.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds frames for HUDs reporting VERSION "V1.6". The getOld* frames start with their own total
 * length in 4 bytes and go through ToolUtil.getOldWriteData, while Entity-based and OTA frames go
 * through ToolUtil.getWriteData. Every send posts the frame as obj of a MSG_REQUEST message to
 * dataHandler. Operations this version does not support return false or null without sending
 * anything.
 */
public class V000Builder implements BuildByteMethod {
    public final String VERSION = "V1.6";
    /**
     * Receives every outgoing frame as the obj of a MSG_REQUEST message; it is set once in the
     * constructor and shared by all senders.
     */
    DataHandler dataHandler;
    /**
     * Set back to true when countDownTimer finishes.
     */
    boolean can_Start = true;

    public V000Builder(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }


    /**
     * Returns true even when the builder yields null, and false only on
     * UnsupportedEncodingException. Other exceptions, such as a NullPointerException from a null
     * road name, are not caught and reach the caller.
     */
    @Override
    public boolean sendNavigationInformationWithDirection(int direction, int distance, String nextRoadname, String myRoadName, int reminingTime, int reminingDistance, int rank) {
        try {
            byte[] oldValue = getOldValueUTF8(direction, distance, nextRoadname, myRoadName, reminingTime, reminingDistance, rank);
            if (oldValue != null) {
                L.e("发送导航信息给HUD=" + AesUtil.parseByte2HexStr(oldValue));
                // obtainMessage tags the message with MSG_REQUEST, and sendToTarget queues it on
                // dataHandler. The frame is therefore handled later on that handler's thread, not
                // during this call.
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = oldValue;
                message.sendToTarget();
            }
            return true;
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
    }

    @Override
    public byte[] sendLightAdjust(int level) {
        return null;
    }

    /**
     * Unlike the navigation frame, the brightness query is an Entity frame wrapped by
     * getWriteData. A null result returns false without posting anything.
     */
    @Override
    public boolean getLightLevel() {
        try {
            byte[] data = getLightLevelData();
            if (data == null) {
                return false;
            } else {
                L.e("V1.6发送查询HUD亮度等级=" + AesUtil.parseByte2HexStr(data));
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = data;
                message.sendToTarget();
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

    }

    @Override
    public boolean setSpeedAdj(int level) {
        return false;
    }

    @Override
    public boolean getSpeedRate() {
        return false;
    }

    @Override
    public boolean getTPMSInfo(int num) {
        return false;
    }

    @Override
    public boolean getOBDInfo(String pid, int type) {
        return false;
    }

    @Override
    public boolean sendDiyData(String data) {
        return false;
    }

    /**
     * Any exception thrown while building the heartbeat is logged and turned into false; a null
     * frame still returns true.
     */
    @Override
    public boolean sentHeart() {
        try {
            byte[] oldHeartData = getOldHeartData();
            if (oldHeartData != null) {
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = oldHeartData;
                message.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }

    }

    /**
     * Heartbeat layout is 4 length bytes encoding 6, then 0x02 and 0x00. The length field repeats
     * data.length, so both must change together if the frame grows.
     */
    private byte[] getOldHeartData() {
        byte[] data = new byte[6];
        byte[] lengBytes = ToolUtil.intToByteArray32(6);

        for (int i = 0; i < 6; i++) {
            if (i < 4) {
                data[i] = lengBytes[i];
            } else if (i == 4) {
                data[i] = 0x02;
            } else if (i == 5) {
                data[i] = 0x00;
            }
        }
        // The length field written above counts only the unwrapped bytes, not whatever
        // getOldWriteData adds.
        return ToolUtil.getOldWriteData(data);
    }

    /**
     * Sends the 10-byte cancel-image frame; the single 0x00 passed in becomes its last byte.
     */
    @Override
    public boolean clearImg() {
        byte[] canleImg = getOldCancelImg(new byte[]{0x00});
        if (canleImg != null) {
            L.e("V1.6发送取消图片=" + AesUtil.parseByte2HexStr(canleImg));
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = canleImg;
            message.sendToTarget();
            return true;
        }
        return false;
    }

    /**
     * Exceptions from scaling or encoding the bitmap are not caught here; only a null frame
     * returns false.
     */
    @Override
    public boolean sendImg(Bitmap icon) {
        byte[] img = getOldImgByte(icon);
        if (img != null) {
            L.e("V1.6发送图片=" + AesUtil.parseByte2HexStr(img));
            Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            message.obj = img;
            message.sendToTarget();
            return true;
        }
        return false;
    }


    /**
     * Centres the scaled bitmap on a 320×160 area. A 200×100 image gets x = (320−200)/2 = 60 and y
     * = (160−100)/2 = 30. An image at least as wide or as tall as the area is pinned to 0 on that
     * axis.
     */
    private byte[] getOldImgByte(Bitmap icon) {
        Bitmap newBitmap = ToolUtil.getNewBitmap(icon, 0);
        int x = 320 - newBitmap.getWidth();
        int y = 160 - newBitmap.getHeight();
        if (x <= 0) {
            x = 0;
        } else {
            x = x / 2;
        }

        if (y <= 0) {
            y = 0;
        } else {
            y = y / 2;
        }

        byte[] imageData = ToolUtil.Bitmap2Bytes(newBitmap);
        // Layout is 4 length bytes, opcode 0x08, 2 bytes of x, 2 bytes of y, then the image bytes.
        // A 1000-byte image gives a 1009-byte frame whose length field also says 1009.
        byte[] data = new byte[9 + imageData.length];

        byte[] lengBytes = ToolUtil.intToByteArray32(data.length);
        byte[] xByte = ToolUtil.intToByteArray16(x);
        byte[] yByte = ToolUtil.intToByteArray16(y);

        for (int i = 0; i < data.length; i++) {
            if (i < 4) {
                data[i] = lengBytes[i];
            } else if (i == 4) {
                data[i] = 0x08;
            } else if (i >= 5 && i < 7) {
                data[i] = xByte[i - 5];
            } else if (i >= 7 && i < 9) {
                data[i] = yByte[i - 7];
            } else {
                data[i] = imageData[i - 9];
            }
        }
        return ToolUtil.getOldWriteData(data);
    }

    /**
     * Uses the same header as the image frame, but with opcode 0x09, origin 0,0 and only file[0]
     * as payload. An empty file array throws at index 9.
     */
    private byte[] getOldCancelImg(byte[] file) {
        byte[] data = new byte[10];
        byte[] lengBytes = ToolUtil.intToByteArray32(10);
        byte[] xByte = ToolUtil.intToByteArray16(0);
        byte[] yByte = ToolUtil.intToByteArray16(0);

        for (int i = 0; i < 10; i++) {
            if (i < 4) {
                data[i] = lengBytes[i];
            } else if (i == 4) {
                data[i] = 0x09;
            } else if (i >= 5 && i < 7) {
                data[i] = xByte[i - 5];
            } else if (i >= 7 && i < 9) {
                data[i] = yByte[i - 7];
            } else {
                data[i] = file[i - 9];
            }
        }
        return ToolUtil.getOldWriteData(data);
    }

    /**
     * Delegates with opcode 0x06. Only the opcode and str reach the frame; the position, size and
     * bitmap arguments are not encoded.
     */
    @Override
    public boolean sendText(String str, int str_X, int str_Y, int str_size, byte[] bitmapBytes) {
        return sendText((byte) 0x06, str, str_X, str_Y, str_size, bitmapBytes);
    }

    /**
     * The frame is 14 + UTF-8 length bytes: length, the show opcode, x fixed at 60, y fixed at 20,
     * a 0x03 byte, four color bytes, then the text. "hi" gives 16 bytes, and an empty string gives
     * a 14-byte header-only frame.
     */
    private byte[] getOldTextInfo(byte show, String str) throws UnsupportedEncodingException {
        byte[] textData = str.getBytes("UTF-8");
        byte[] data = new byte[14 + textData.length];
        byte[] lengBytes = ToolUtil.intToByteArray32(data.length);
        byte[] xByte = ToolUtil.intToByteArray16(60);
        byte[] yByte = ToolUtil.intToByteArray16(20);
        byte[] colorByte = new byte[]{0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,};

        for (int i = 0; i < data.length; i++) {
            if (i < 4) {
                data[i] = lengBytes[i];
            } else if (i == 4) {
                data[i] = show;
            } else if (i >= 5 && i < 7) {
                data[i] = xByte[i - 5];
            } else if (i >= 7 && i < 9) {
                data[i] = yByte[i - 7];
            } else if (i == 9) {
                data[i] = 0x03;
            } else if (i >= 10 && i < 14) {
                data[i] = colorByte[i - 10];
            } else {
                data[i] = textData[i - 14];
            }
        }
        return ToolUtil.getOldWriteData(data);
    }

    /**
     * Reuses the text path with opcode 0x07 and an empty string, which produces a 14-byte frame
     * with no text.
     */
    @Override
    public boolean cancelShowText() {
        return sendText((byte) 0x07, "", 0, 0, 0, null);
    }

    /**
     * Catches every Exception, so a null str makes getOldTextInfo throw and this method returns
     * false. Otherwise it returns true, even when nothing was posted.
     */
    public boolean sendText(byte show, String str, int str_X, int str_Y, int str_size, byte[] bitmapBytes) {
        try {
            byte[] data = getOldTextInfo(show, str);
            if (data != null) {
                L.e("V1.6发送文本指令=" + AesUtil.parseByte2HexStr(data));
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = data;
                message.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }

    @Override
    public boolean sendPhoneNum(int phoneType, String telNum, int str_X, int str_Y, int str_size, int str_back_col,
                                int str_font_col) {
        return false;
    }

    /**
     * telNum reaches the frame only when callerName is null or empty.
     */
    @Override
    public boolean sendPhoneWithName(int phoneType, String telNum, String callerName) {
        try {
            byte[] data = getOldPhoneInfo(phoneType, telNum, callerName);
            if (data != null) {
                L.e("V1.6发送电话=" + AesUtil.parseByte2HexStr(data));
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = data;
                message.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }

    private byte[] getOldPhoneInfo(int phoneType, String tel, String name) throws UnsupportedEncodingException {
        // Fixed 70 bytes: length, opcode 12, the call type at index 5, then 64 bytes for the name.
        // A 70-byte name keeps only its first 64 bytes, and a 3-byte name leaves 61 zero bytes.
        byte[] data = new byte[70];
        byte[] lengBytes = ToolUtil.intToByteArray32(70);

        byte cmd = 12;
        byte inOutType = (byte) phoneType;

        // fall back to the number when no name is given
        String contactName = name;
        if (name == null || "".equals(name)) {
            contactName = tel;
        }
        // If both name and tel are null, getBytes throws a NullPointerException, which
        // sendPhoneWithName turns into false.
        byte[] contactNameBytes = contactName.getBytes("UTF-8");

        for (int i = 0; i < data.length; i++) {
            if (i < 4) {
                data[i] = lengBytes[i];
            } else if (i == 4) {
                data[i] = cmd;
            } else if (i == 5) {
                data[i] = inOutType;
            } else if (i >= 6 && i < data.length) {
                if (i - 6 < contactNameBytes.length) {
                    data[i] = contactNameBytes[i - 6];
                } else {
                    data[i] = 0x00;
                }

            }
        }
        return ToolUtil.getOldWriteData(data);
    }

    /**
     * Here side is used as the zero-based chunk index. The chunk count rounds up: 10000 bytes
     * gives 10000/4096 = 2, plus 1 for the 1808-byte remainder, so 3 chunks.
     */
    @Override
    public boolean upDateOta(byte[] bytes, int side) {
        int total = bytes.length / 4096;
        if (bytes.length % 4096 != 0)
            total += 1;
        return upDateOta(side, total, bytes);

    }

    /**
     * Copies chunk num out of bytes, and only the last chunk may be short. With 10000 bytes and
     * total 3, num 2 copies bytes 8192–9999 (1808 bytes), while num 0 or 1 copies a full 4096. The
     * copy runs before the try, so a num past the end, or empty input, throws
     * ArrayIndexOutOfBoundsException to the caller instead of returning false.
     */
    public boolean upDateOta(int num, int total, byte[] bytes) {
        byte[] data;
        if (num == total - 1 && bytes.length % 4096 != 0) {
            data = new byte[bytes.length % 4096];
            for (int i = 0; i < bytes.length % 4096; i++) {
                data[i] = bytes[num * (4096) + i];
            }
        } else {
            data = new byte[4096];
            for (int i = 0; i < 4096; i++) {
                data[i] = bytes[num * (4096) + i];
            }
        }
        try {
            // The frame carries a one-based index, so num 0 is sent as 1.
            L.e("total:" + total + ",num:" + (num + 1));
            byte[] otaData = getOtaInfo(total, num + 1, data);
            if (otaData != null) {
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = otaData;
                message.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }

    }

    /**
     * Layout is 0xF0, 2 bytes of total, 2 bytes of index, the chunk, then the 16-byte MD5 of the
     * chunk decoded from its hex string. A full 4096-byte chunk gives 5 + 4096 + 16 = 4117 bytes,
     * which matches 21 + data.length.
     */
    private byte[] getOtaInfo(int total, int num, byte[] data) {
        byte[] realData = new byte[21 + data.length];
        byte[] totalBytes = ToolUtil.intToByteArray16(total);
        byte[] indexBytes = ToolUtil.intToByteArray16(num);
        // The digest covers only this chunk's bytes, so each chunk can be checked on its own.
        byte[] finallyData = AesUtil.parseHexStr2Byte(Md5Util.getMD5String(data));
        for (int i = 0; i < realData.length; i++) {
            if (i == 0) {
                realData[i] = (byte) 0xF0;
            } else if (i > 0 && i < 3) {
                realData[i] = totalBytes[i - 1];
            } else if (i >= 3 && i < 5) {
                realData[i] = indexBytes[i - 3];
            } else if (i >= 5 && i < data.length + 5) {
                realData[i] = data[i - 5];
            } else if (i >= 5 + data.length && i < realData.length) {
                realData[i] = finallyData[i - (5 + data.length)];
            }
        }
        return ToolUtil.getWriteData(realData);
    }

    /**
     * Converts an opcode entity and a one-byte entity and returns the wrapped bytes; nothing is
     * posted here, so the caller must send them.
     */
    @Override
    public byte[] cancelShowRoadImage() throws UnsupportedEncodingException {
        Entity OptionCode = new Entity(0x07, 0x01, 0x04);
        Entity AttachLent = new Entity(0x01, 0x01, 0x00);
        List<Entity> lists = new ArrayList<>();
        lists.add(OptionCode);
        lists.add(AttachLent);
        // No bitmap entity is in the list, so the disSize of 0 has no effect here.
        setByteDataToEnity(lists, 0);
        byte[] lastData = buildCmdData(lists);
        return ToolUtil.getWriteData(lastData);
    }

    @Override
    public byte[] sendRoadImageWithPositionX(int x, int y, Bitmap bitmap, boolean b) {
        L.e("=======", "sendRoadImageWithPositionX1.6");
        return null;
    }

    @Override
    public byte[] setBTPowerWithState(int side) {
        return null;
    }


    @Override
    public byte[] sendCustomNavigationInformationWithDirection(int direction, Bitmap bitmap, int distance, String nextRoadName,
                                                               String roadName, int remainingTime, int remainingDistance, int rank) {
        return null;
    }

    /**
     * Only camerasInfos[0] is sent. An empty array throws ArrayIndexOutOfBoundsException and a
     * null one throws NullPointerException; neither is caught here.
     */
    @Override
    public boolean sendListCameraInformation(CamerasInfo[] camerasInfos) {
        Log.e("=======", "sendRoadImageWithPositionX1.6");
        return sendOneCameraInformation(camerasInfos[0].getCameraType(), camerasInfos[0].getCameraSpeed(), camerasInfos[0].getCameraDistance());
    }

    /**
     * Runs for five seconds with one-second ticks that do nothing. When it finishes, it sets
     * can_Start and sends camera type 3 with speed and distance 0.
     */
    CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            can_Start = true;
            L.e("V1.6发送单个摄像头信息= dissmiss");
            sendOneCameraInformation(3, 0, 0);
        }
    };

    /**
     * Holds the last distance passed to sendOneCameraInformation.
     */
    private int my_dis = 0;

    /**
     * getOldCameraInfo takes distance before speedLimit, which is the reverse of this method's
     * parameter order.
     */
    @Override
    public boolean sendOneCameraInformation(int cameraType, int speedLimit, int distance) {
        try {
            my_dis = distance;
            byte[] data = getOldCameraInfo(cameraType, distance, speedLimit);
            if (data != null) {
                L.e("V1.6发送单个摄像头信息=" + AesUtil.parseByte2HexStr(data));
                Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                message.obj = data;
                message.sendToTarget();
            }
            return true;
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }

    /**
     * 9-byte layout: length, opcode 0x01, type, 2 distance bytes, 1 speed byte. Speed is cast to a
     * byte, so 300 is stored as 300 − 256 = 44.
     */
    private byte[] getOldCameraInfo(int cameraType, int distance, int speedLimit) {
        byte[] data = new byte[9];
        byte[] lengBytes = ToolUtil.intToByteArray32(data.length);
        byte cmd = 0x01;
        byte typeCmd = (byte) cameraType;
        byte[] distanceBytes = ToolUtil.intToByteArray16(distance);
        byte speedBytes = (byte) speedLimit;
        for (int i = 0; i < data.length; i++) {
            if (i < 4) {
                data[i] = lengBytes[i];
            } else if (i == 4) {
                data[i] = cmd;
            } else if (i == 5) {
                data[i] = typeCmd;
            } else if (i >= 6 && i < 8) {
                data[i] = distanceBytes[i - 6];
            } else if (i == 8) {
                data[i] = speedBytes;
            }
        }
        return ToolUtil.getOldWriteData(data);
    }




    @Override
    public byte[] sendCustomeCameraInformationWithType(int type, int specailNum, int distance, Bitmap bitmap) {
        return null;
    }

    @Override
    public boolean sendRouteCalcu(Bitmap bitmap, int show_width, int show_height, String info, int left_distance, int left_time, int left_all_distance, float currend_dis) {
        return false;
    }

    @Override
    public boolean setHudState(int setUdu, int setHudPoweroff, String distanceString) {
        return false;
    }

    @Override
    public boolean showHudState(int displayMode) {
        return false;
    }


    @Override
    public boolean nextPage(int HudPage) {
        return false;
    }

    @Override
    public boolean selectPage(String data) {
        return false;
    }

    @Override
    public boolean deleteText() {
        return false;
    }


    @Override
    public byte[] sendNavigationHold() {
        return null;
    }

    private byte[] getCameraData(int CameraType, int CameraDistance, int CameraIntValue) {
        byte[] data = new byte[4];
        byte typeCmd = (byte) CameraType;
        byte[] distanceBytes = ToolUtil.intToByteArray16(CameraDistance);
        byte speedBytes = (byte) CameraIntValue;
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                data[0] = typeCmd;
            } else if (i < 3) {
                data[i] = distanceBytes[i - 1];
            } else {
                data[3] = speedBytes;
            }
        }
        return data;
    }

    private byte[] getNewCameraInfo(byte[] leftData) {
        byte[] data = new byte[leftData.length + 1];
        for (int i = 0; i < data.length; i++) {
            if (i == 0) {
                data[i] = 0x01;
            } else {
                data[i] = leftData[i - 1];
            }
        }
        return ToolUtil.getWriteData(data);
    }


    @Override
    public boolean onGetPhoneNum(int type) {
        return false;
    }

    /**
     * Joins entities in list order. The first contributes only its argument bytes; each later one
     * contributes its attach-length bytes, if set, followed by its argument bytes. An empty list
     * returns null, and setByteDataToEnity must run first or the merge meets null arrays.
     */
    private byte[] buildCmdData(List<Entity> entities) {
        //头部的转换成数组
        byte[] lastData = null;
        for (int trueNum = 0; trueNum < entities.size(); trueNum++) {
            if (trueNum == 0) {
                lastData = entities.get(trueNum).getArgsBytes();
                continue;
            }
            if (entities.get(trueNum).getAttachLentBytes() != null)
                lastData = byteMerger(lastData, entities.get(trueNum).getAttachLentBytes());
            lastData = byteMerger(lastData, entities.get(trueNum).getArgsBytes());
        }
        return lastData;
    }

    /**
     * Fills each Entity's argument bytes according to its type. For strings and bitmaps it also
     * sets the length prefix that buildCmdData places in front of them.
     */
    private void setByteDataToEnity(List<Entity> entityList, int disSize) throws UnsupportedEncodingException {
        for (int i = 0; i < entityList.size(); i++) {
            byte[] tempData = null;
            Entity tempEntity = entityList.get(i);
            // A plain integer is written in 1, 2 or 4 bytes according to argsLength; any other
            // length leaves tempData null.
            if (tempEntity.argsType == 0X01) {//单个整数
                if (tempEntity.argsLength == 1) {
                    tempData = new byte[1];
                    tempData[0] = (byte) (int) (tempEntity.args);
                } else if (tempEntity.argsLength == 2) {
                    tempData = ToolUtil.intToByteArray16((int) tempEntity.args);
                } else if (tempEntity.argsLength == 4) {
                    tempData = ToolUtil.intToByteArray32((int) tempEntity.args);
                }
            } else if (tempEntity.argsType == 0X07) {//项目代码
                tempData = new byte[1];
                tempData[0] = (byte) (int) (tempEntity.args);
            } else if (tempEntity.argsType == 0X03) {//小时
                // Types 0x03, 0x04 and 0x05 split one value in seconds. 3725 gives 3725/3600 = 1
                // hour in two bytes, 3725/60 − 60 = 2 minutes and 3725 % 60 = 5 seconds.
                tempData = ToolUtil.intToByteArray16((int) tempEntity.args / 3600);
            } else if (tempEntity.argsType == 0X04) {//分钟
                int hour = (int) tempEntity.args / 3600;
                int minute = (int) tempEntity.args / 60 - hour * 60;
                tempData = new byte[1];
                tempData[0] = (byte) minute;
            } else if (tempEntity.argsType == 0X05) {//秒
                int second = (int) tempEntity.args % 60;
                tempData = new byte[1];
                tempData[0] = (byte) second;
            } else if (tempEntity.argsType == 0X02) {//编码内容
                tempData = ((String) tempEntity.args).getBytes("UTF-8");
                // A string gets a 1-byte or 4-byte length prefix depending on its attach length;
                // any other attach length gets no prefix.
                if (tempEntity.getAttachLent() == 1) {
                    byte[] disSizeBytes = new byte[1];
                    // A one-byte length keeps only the low 8 bits, so a 300-byte string records
                    // 44.
                    disSizeBytes[0] = (byte) (tempData.length & 0xff);
                    tempEntity.setAttachLentBytes(disSizeBytes);
                } else if (tempEntity.getAttachLent() == 4) {
                    tempEntity.setAttachLentBytes(ToolUtil.intToByteArray32(tempData.length));
                }
            } else if (tempEntity.argsType == 0X06) {//局部图
                // disSize is passed to ToolUtil.getNewBitmap before encoding, while type 0x08
                // below encodes the bitmap unchanged.
                tempData = ToolUtil.Bitmap2Bytes(ToolUtil.getNewBitmap((Bitmap) tempEntity.args, disSize));
                if (tempEntity.getAttachLent() == 2) {
                    tempEntity.setAttachLentBytes(ToolUtil.intToByteArray16(tempData.length));
                } else if (tempEntity.getAttachLent() == 4) {
                    tempEntity.setAttachLentBytes(ToolUtil.intToByteArray32(tempData.length));
                }
            } else if (tempEntity.argsType == 0X08) {//位图
                tempData = ToolUtil.Bitmap2Bytes((Bitmap) tempEntity.args);
                if (tempEntity.getAttachLent() == 2) {
                    tempEntity.setAttachLentBytes(ToolUtil.intToByteArray16(tempData.length));
                } else if (tempEntity.getAttachLent() == 4) {
                    L.e("位图大小=" + tempData.length);
                    tempEntity.setAttachLentBytes(ToolUtil.intToByteArray32(tempData.length));
                }

            }
            // Any type or length not handled above leaves tempData null, so that entity keeps
            // whatever argsBytes it already had.
            if (tempData != null)
                tempEntity.setArgsBytes(tempData);
        }
    }

    /**
     * Returns a new array holding byte_1 followed by byte_2. Neither input is changed, and a null
     * input throws NullPointerException.
     */
    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }


    @Override
    public byte[] sendCancleRoadImageWithPositionX(int xLocation, int yLocation, Bitmap bitmap) {
        Log.i("车道", "1.6");
        return null;
    }

    /**
     * The message is obtained before the null check, so a null date frame returns false and that
     * message is never sent.
     */
    @Override
    public boolean sendTime() {
        Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
        byte[] dateData = getDateByte();
        if (dateData == null)
            return false;
        L.e("V1.6发送时间=" + AesUtil.parseByte2HexStr(dateData));
        message.obj = dateData;
        message.sendToTarget();
        return true;
    }

    public byte[] getDateByte() {

        return Utils.getOldDateByte();

    }

    public byte[] getSpeedRateData() {
        return null;
    }

    @Override
    public byte[] sendCustomData(String content) {
        return null;
    }


    /**
     * Returns the frame instead of posting it, like cancelShowRoadImage.
     */
    @Override
    public byte[] clearText() throws UnsupportedEncodingException {
        Entity OptionCode = new Entity(0x07, 0x01, 0x47);
        Entity lentType = new Entity(0x01, 0x02, 0x00);
        List<Entity> lists = new ArrayList<>();
        lists.add(OptionCode);
        lists.add(lentType);
        setByteDataToEnity(lists, 0);
        byte[] lastData = buildCmdData(lists);
        return ToolUtil.getWriteData(lastData);
    }

    /**
     * 180-byte navigation layout: length, opcode 0x00, turn icon, 4 distance bytes, nextRoadName
     * in bytes 10–89, RoadName in bytes 90–169, 2 hour bytes, minute, second, 4 remaining-distance
     * bytes and 2 bytes of speedAndRank.
     */
    private byte[] getOldValueUTF8(int i_ic, int writUseDistance, String RoadName, String nextRoadName,
                                   int remTime, int remDistance, int speedAndRank) throws UnsupportedEncodingException {

        byte[] data = new byte[180];
        byte[] lengBytes = ToolUtil.intToByteArray32(180);
        byte cmd = 0x00;

        byte[] userDis = ToolUtil.intToByteArray32(writUseDistance);//转向剩余距离

        byte turnIcon = (byte) i_ic;//开始设置转向

        // Names longer than 80 UTF-8 bytes are cut at 80, which can split a multi-byte character;
        // shorter names are zero-padded.
        byte[] nextRoadNameBytes = nextRoadName.getBytes("UTF-8");//下一路名
        byte[] roadNameBytes = RoadName.getBytes("UTF-8");//当前路名

        // For remTime 3725 s this gives hour 1, minute 62 − 60 = 2 and second 5.
        int hour = remTime / 3600;
        int minute = remTime / 60 - hour * 60;
        int second = remTime % 60;
        byte[] timeBytesIng = ToolUtil.intToByteArray16(hour);
        byte minuteBytes = (byte) minute;
        byte secondBytes = (byte) second;
        byte[] allDis = ToolUtil.intToByteArray32(remDistance);//总距离
        byte[] sudu = ToolUtil.intToByteArray16(speedAndRank);
        for (int i = 0; i < data.length; i++) {
            if (i < 4) {
                data[i] = lengBytes[i];
            } else if (i == 4) {
                data[i] = cmd;
            } else if (i == 5) {
                data[i] = turnIcon;
            } else if (i >= 6 && i < 10) {
                data[i] = userDis[i - 6];
            } else if (i >= 10 && i < 90) {
                if (i - 10 < nextRoadNameBytes.length)
                    data[i] = nextRoadNameBytes[i - 10];
                else
                    data[i] = 0x00;
            } else if (i >= 90 && i < 170) {
                if (i - 90 < roadNameBytes.length)
                    data[i] = roadNameBytes[i - 90];
                else
                    data[i] = 0x00;
            } else if (i >= 170 & i < 172) {
                data[i] = timeBytesIng[i - 170];
            } else if (i == 172) {
                data[i] = minuteBytes;
            } else if (i == 173) {
                data[i] = secondBytes;
            } else if (i >= 174 & i < 178) {
                data[i] = allDis[i - 174];
            } else if (i >= 178 & i < 180) {
                data[i] = sudu[i - 178];
            }
        }
        return ToolUtil.getOldWriteData(data);
    }

    /**
     * Builds an opcode entity plus a one-byte entity and runs them through the same Entity
     * pipeline as cancelShowRoadImage.
     */
    public byte[] getLightLevelData() throws UnsupportedEncodingException {
        Entity OptionCode = new Entity(0x07, 0x01, 0x51);
        Entity InfoDisplayMode = new Entity(0x01, 0x01, 0x05);
        List<Entity> lists = new ArrayList<>();
        lists.add(OptionCode);
        lists.add(InfoDisplayMode);
        setByteDataToEnity(lists, 0);
        byte[] lastData = buildCmdData(lists);
        return ToolUtil.getWriteData(lastData);
    }

    /**
     * The second entity's argument bytes are the UTF-8 form of classification. Whether a length
     * prefix comes before them depends on that entity's attach length.
     */
    public byte[] getOBDInfoData(String classification) throws UnsupportedEncodingException {

        Entity OptionCode = new Entity(0x07, 0x01, 0x0B);
        Entity OptionContent = new Entity(0x02, 0x00, classification);
        List<Entity> lists = new ArrayList<>();
        lists.add(OptionCode);
        lists.add(OptionContent);
        setByteDataToEnity(lists, 0);
        byte[] lastData = buildCmdData(lists);
        return ToolUtil.getWriteData(lastData);
    }

    /**
     * num values 1–4 map to 0–3; any other value, including 0 or 5, sends 255.
     */
    public byte[] getTPMSInfoData(int num) throws UnsupportedEncodingException {

        Entity OptionCode = new Entity(0x07, 0x01, 0x0D);

        int tem = 255;
        if (num == 1) {
            tem = 0;
        } else if (num == 2) {
            tem = 1;
        } else if (num == 3) {
            tem = 2;
        } else if (num == 4) {
            tem = 3;
        }
        Entity OptionContent = new Entity(0x01, 0x01, tem);
        List<Entity> lists = new ArrayList<>();
        lists.add(OptionCode);
        lists.add(OptionContent);
        setByteDataToEnity(lists, 0);
        byte[] lastData = buildCmdData(lists);
        return ToolUtil.getWriteData(lastData);
    }


}
