/*
 * Turns HUD display and query requests into byte frames and hands them to a
 * BluetoothChatService.DataHandler for sending. Many commands are described as a list of Entity
 * values whose first element is the command byte. setByteDataToEnity encodes each value into
 * bytes: integers of 1, 2 or 4 bytes, seconds split into hours, minutes and seconds, UTF-8 strings
 * and bitmaps, some with a length prefix. buildCmdData then joins them in list order, so it must
 * run after setByteDataToEnity on the same list. The text, phone, route, navigation, image,
 * camera, page and OTA frames are instead laid out by hand with index loops into a fixed-size
 * array. The boolean send methods call one builder, log its hex and post the result as a
 * MSG_REQUEST message, while the byte[]-returning interface methods leave sending to their caller.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.BluetoothChatService;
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
 * Builds the V221 frames sent to the HUD. Each builder returns a frame already passed through
 * ToolUtil.getWriteData, and the send methods post it to dataHandler as MSG_REQUEST with the bytes
 * in obj. Entity lists are turned into bytes by setByteDataToEnity and joined by buildCmdData,
 * with the one-byte command always as the first entity.
 */
public class V221Builder implements BuildByteMethod {

    /**
     * Used only as a prefix in log lines, so the hex dumps show which builder produced them.
     */
    private final String VERSION = "V221";

    /**
     * Target of every frame posted by the send methods. obtainMessage is called on it directly, so
     * it must be non-null before any send method runs.
     */
    BluetoothChatService.DataHandler dataHandler;

    /**
     * Keeps the handler for later posts; nothing is sent during construction.
     */
    public V221Builder(BluetoothChatService.DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * Builds the command-91 frame through getPhoneNumInfo and posts it. Any exception while
     * building or posting is logged and turned into false. A null frame posts nothing but still
     * yields true, so true only means that nothing threw.
     */
    @Override
    public boolean sendPhoneNum(int time, String brand, int malfunction, int repaCost, int trac, int watRate, int sevDam) {
        try {
            byte[] infoSendByte = getPhoneNumInfo(time, brand, malfunction, repaCost, trac, watRate, sevDam);
            if (infoSendByte != null) {
                L.e(VERSION + "发送电子号牌=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * The payload is command 91, time as one byte, brand as a fixed 12-byte field, then
     * malfunction, repaCost, trac, watRate and sevDam as one byte each, 18 bytes before
     * getWriteData. Each int keeps only its low 8 bits, so a time of 300 is sent as 44.
     */
    private byte[] getPhoneNumInfo(int time, String brand, int malfunction, int repaCost, int trac, int watRate, int sevDam) {
        Entity entity1 = new Entity(7, 1, 91);
        Entity entity2 = new Entity(1, 1, time);
        Entity entity3 = new Entity(2, 12, brand);
        Entity entity4 = new Entity(1, 1, malfunction);
        Entity entity5 = new Entity(1, 1, repaCost);
        Entity entity6 = new Entity(1, 1, trac);
        Entity entity7 = new Entity(1, 1, watRate);
        Entity entity8 = new Entity(1, 1, sevDam);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        entityList.add(entity3);
        entityList.add(entity4);
        entityList.add(entity5);
        entityList.add(entity6);
        entityList.add(entity7);
        entityList.add(entity8);
        // Passing 12 makes setByteDataToEnity write the brand into exactly 12 bytes, cutting
        // longer UTF-8 text and padding shorter text with zeros. The true value for customBM has
        // no effect here, because the list holds no bitmap entity.
        setByteDataToEnity(entityList, 12, true);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * //发送自定义导航指令（包含方向）
     *
     * @param netWorkState 网络状态
     * @param bitmap       路口放大图
     * @param distance     到下一个路口距离
     * @param curRoadName  当前路名
     * @param nextRoad     下一个路名
     * @param roadRemain   剩余路程
     * @param speed        速度
     * @param contType     延续状态
     */
    @Override
    public byte[] sendCustomNavigationInformationWithDirection(int netWorkState, Bitmap bitmap, int distance, String curRoadName, String nextRoad, int roadRemain, int speed, int contType) {
        // Command 64 (0x40). The image goes out with a 4-byte length of the encoded bytes
        // written after it. bitmap, nextRoad and curRoadName must be non-null.
        Entity entity1 = new Entity(7, 1, 64);
        Entity entity2 = new Entity(1, 1, netWorkState);//网络状态
        Entity entity4 = new Entity(8, 0, bitmap);//路口放大图
        // buildCmdData merges an entity's attachLentBytes before its argsBytes, so these 4 length
        // bytes land directly ahead of the encoded image in the payload.
        entity4.setAttachLent(4);//路口放大图大小
        Entity entity5 = new Entity(1, 4, distance);//到下一个路口距离
        // The length is counted with getBytes() in the default charset, while setByteDataToEnity
        // encodes the name as UTF-8. On Android the default charset is UTF-8, so the two counts
        // match there.
        Entity entity6 = new Entity(1, 4, nextRoad.getBytes().length);//路径字节长度
        // With a length parameter of 0, the string branch does not read argsLength for a type-2
        // entity, so the name is written at its full UTF-8 length.
        Entity entity7 = new Entity(2, nextRoad.getBytes().length, nextRoad);//下一个路名
        Entity entity8 = new Entity(1, 4, curRoadName.getBytes().length);//当前路名字节长度
        Entity entity9 = new Entity(2, curRoadName.getBytes().length, curRoadName);//当前路名
        // Entities 10 to 12 all receive roadRemain as seconds and split it. For example, 3725
        // becomes an hour field of 1 in two bytes, a minute byte of 2 and a second byte of 5.
        Entity entity10 = new Entity(3, 2, roadRemain);//时
        Entity entity11 = new Entity(4, 1, roadRemain);//分
        Entity entity12 = new Entity(5, 1, roadRemain);//秒
        Entity entity13 = new Entity(1, 4, speed);//速度
        Entity entity14 = new Entity(1, 2, contType);//延续
        // The resulting order is: command 64, network state byte, 4-byte image length, image,
        // 4-byte distance, 4-byte next-road length, next road, 4-byte current-road length, current
        // road, 2-byte hours, minute byte, second byte, 4-byte speed and 2-byte contType. The
        // order in which entities are added to the list, not their variable names, fixes this
        // layout.
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        entityList.add(entity4);
        entityList.add(entity5);
        entityList.add(entity6);
        entityList.add(entity7);
        entityList.add(entity8);
        entityList.add(entity9);
        entityList.add(entity10);
        entityList.add(entity11);
        entityList.add(entity12);
        entityList.add(entity13);
        entityList.add(entity14);
        // A length of 0 selects the unpadded string branch for both road names. The image entity
        // is type 8, which is encoded as given whatever this length or customBM is.
        setByteDataToEnity(entityList, 0, false);
        byte[] infoSendByte = buildCmdData(entityList);
        // Logged before getWriteData is applied, so the hex shows the payload as assembled by
        // buildCmdData.
        L.e(VERSION + "发送自定义导航指令=" + AesUtil.parseByte2HexStr(infoSendByte));
        return ToolUtil.getWriteData(infoSendByte);
    }

    /**
     * 发送自定义摄像头信息
     *
     * @param networkState 网络状态
     * @return
     */
    @Override
    public byte[] sendCustomeCameraInformationWithType(int networkState, int distance, int speed, Bitmap cameraIcon) {
        // The payload is command 65, network state byte, 2-byte distance, speed byte, then the
        // icon's 4-byte encoded length followed by the icon bytes. Distance and speed keep only as
        // many low bytes as their field width.
        Entity entity1 = new Entity(7, 1, 65);
        Entity entity2 = new Entity(1, 1, networkState);
        Entity entity3 = new Entity(1, 2, distance);
        Entity entity4 = new Entity(1, 1, speed);
        Entity entity5 = new Entity(8, 0, cameraIcon);
        entity5.setAttachLent(4);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        entityList.add(entity3);
        entityList.add(entity4);
        entityList.add(entity5);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * //暂停导航
     *
     * @return
     */
    @Override
    public byte[] sendNavigationHold() {
        // Command 66 followed by a two-byte zero argument, three bytes before getWriteData.
        Entity entity1 = new Entity(7, 1, 66);
        Entity entity2 = new Entity(1, 2, 0);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 发送车道导航图像
     *
     * @param rect     大小
     * @param left     左右点x
     * @param bitmap   车道图像
     * @param isCustom
     * @return
     */
    @Override
    public byte[] sendRoadImageWithPositionX(int rect, int left, Bitmap bitmap, boolean isCustom) {
        Log.i("=======", "车道");
        // Command 3 with a 2-byte rect and a 2-byte left, then the lane image as a type-6 bitmap
        // entity.
        Entity entity1 = new Entity(7, 1, 3);
        Entity entity2 = new Entity(1, 2, rect);
        Entity entity3 = new Entity(1, 2, left);
        Entity entity4 = new Entity(6, 0, bitmap);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        entityList.add(entity3);
        entityList.add(entity4);
        // When isCustom is false, the value 1 is handed to ToolUtil.getNewBitmap as its second
        // argument before encoding. When isCustom is true, the bitmap is encoded exactly as
        // passed, without that call.
        setByteDataToEnity(entityList, 1, isCustom);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 取消显示车道导航图像
     *
     * @return
     */
    @Override
    public byte[] sendCancleRoadImageWithPositionX(int rect, int left, Bitmap bitmap) {
        L.e("=======", "sendCancleRoadImageWithPositionX");

        // Shares command 4 with cancelShowRoadImage but carries a 2-byte rect and a 2-byte left.
        // The image entity is created and added only for a non-null bitmap, so with null the
        // payload is 5 bytes.
        Entity entity1 = new Entity(7, 1, 4);
        Entity entity2 = new Entity(1, 2, rect);
        Entity entity3 = new Entity(1, 2, left);
        Entity entity4 = null;
        if (bitmap != null) {
            entity4 = new Entity(6, 0, bitmap);
        }
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        entityList.add(entity3);
        if (bitmap != null) {
            entityList.add(entity4);
        }
        setByteDataToEnity(entityList, 1, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    @Override
    public byte[] cancelShowRoadImage() {
        // Command 4 with a single zero byte, two bytes before getWriteData. This is shorter than
        // the command-4 form that sendCancleRoadImageWithPositionX builds.
        Entity entity1 = new Entity(7, 1, 4);
        Entity entity2 = new Entity(1, 1, 0);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    @Override
    public byte[] clearText() {
        // Command 71 followed by two zero bytes. deleteText posts this frame.
        Entity entity1 = new Entity(7, 1, 71);
        Entity entity2 = new Entity(1, 2, 0);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 0x0B:查询OBD信息
     *
     * @return
     */
    public byte[] getOBDInfoData(String pid, int settingType) {

        // Command 11, one settingType byte, then pid as UTF-8.
        Entity entity1 = new Entity(7, 1, 11);
        Entity entity2 = new Entity(1, 1, settingType);
        // A length of 0 makes setByteDataToEnity take the unpadded branch, so pid is encoded at
        // its full UTF-8 length rather than a fixed width.
        Entity entity3 = new Entity(2, 0, pid);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        entityList.add(entity3);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 0x0D:获取胎压信息
     *
     * @return
     */
    public byte[] getTPMSInfoData(int index) throws UnsupportedEncodingException {

        Entity entity1 = new Entity(7, 1, 13);
        // Index 1 to 4 maps to position bytes 0 to 3, so index 3 gives 0x02. Any other index,
        // including 0 or 5, falls through and is sent as 255.
        int posi = 255;
        if (index == 1) {//1为主驾
            posi = 0x00;
        } else if (index == 2) {//2为副驾
            posi = 0x01;
        } else if (index == 3) {//3为左后
            posi = 0x02;
        } else if (index == 4) {//4为右后
            posi = 0x03;
        }
        Entity entity2 = new Entity(1, 1, posi);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 0x50:查询速度调整比例
     *
     * @return
     */
    public byte[] getSpeedRateData() throws UnsupportedEncodingException {
        // Command 80 with a fixed 0x00 argument. getSpeedRate posts it.
        Entity entity1 = new Entity(7, 1, 80);
        Entity entity2 = new Entity(1, 1, 0x00);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 0x10:调整速度比例
     *
     * @return
     */
    public byte[] getSetSpeedADJ(int speedAdj) throws UnsupportedEncodingException {
        // Command 16 with speedAdj cut to one byte, so only values from 0 to 255 arrive unchanged.
        Entity entity1 = new Entity(7, 1, 16);
        Entity entity2 = new Entity(1, 1, speedAdj);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 0x51:查询亮度等级
     *
     * @return
     */
    public byte[] getLightLevelData() throws UnsupportedEncodingException {
        // Command 81 with a fixed 0x05 argument. getLightLevel posts it.
        Entity entity1 = new Entity(7, 1, 81);
        Entity entity2 = new Entity(1, 1, 0x05);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 0x11:调整背光亮度
     *
     * @return
     */
    @Override
    public byte[] sendLightAdjust(int lightLevel) {
        // Command 17 with lightLevel cut to its low 8 bits.
        Entity entity1 = new Entity(7, 1, 17);
        Entity entity2 = new Entity(1, 1, lightLevel);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    public byte[] getUSR_DATA(String data) {
        // Command 238 followed by the text as a type-2 string entity. This builds the same entity
        // list as sendCustomData, so both give identical bytes for the same text.
        Entity entity1 = new Entity(7, 1, 238);
        Entity entity2 = new Entity(2, 0, data);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 控制HUD蓝牙开关供电.
     *
     * @param power 0x00 断电, 0x01 通电
     */
    @Override
    public byte[] setBTPowerWithState(int power) {
//        0xe0+power
        Entity entity1 = new Entity(7, 1, 224);
        // Any power value is cut to its low 8 bits before sending.
        Entity entity2 = new Entity(1, 1, power);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 自定义数据内容
     *
     * @param infoData
     * @return
     */
    @Override
    public byte[] sendCustomData(String infoData) {
        // Same command 238 and string entity as getUSR_DATA; this version returns the frame rather
        // than posting it.
        Entity entity1 = new Entity(7, 1, 238);
        Entity entity2 = new Entity(2, 0, infoData);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    @Override
    public boolean sendTime() {//发送时间
        // The date bytes from Utils.getNewDateByte are posted as returned, with no getWriteData
        // call here. A null result returns false and posts nothing.
        Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
        byte[] infoSendByte = getDateByte();
        if (infoSendByte == null) {
            return false;
        }
        L.e(VERSION + "发送时间=" + AesUtil.parseByte2HexStr(infoSendByte));
        msg.obj = infoSendByte;//bytes
        msg.sendToTarget();
        return true;
    }

    @Override
    public boolean sendText(String text, int screenWight, int screenHeight, int leftMargin, byte[] levelColor) {//发送文本
        // Command 6 shows text; cancelShowText reuses the same builder with command 7.
        byte cmd = 6;
        return sendText(cmd, text, screenWight, screenHeight, leftMargin, levelColor);
    }

    /**
     * Builds the frame through getNewTextInfo and posts it. Exceptions are logged and reported as
     * false. These include a leftMargin outside 0 to 2 and a levelColor shorter than 4 bytes, both
     * of which make the builder index past an array.
     */
    public boolean sendText(byte cmd, String text, int screenWight, int screenHeight, int leftMargin, byte[] levelColor) {//发送文本
        try {
            byte[] infoSendByte = getNewTextInfo(cmd, text, screenWight, screenHeight, leftMargin, levelColor);

            if (infoSendByte != null) {
                L.e(VERSION + "发送文本指令=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    @Override
    public boolean cancelShowText() {//取消文本显示
        byte cmd = 7;
        // Clears with empty text, a size of 200 by 90, margin index 2 (sent as 0x03) and color
        // bytes 0, 0, 255, 0. The payload is 11 bytes.
        return sendText(cmd, "", 200, 90, 2, new byte[]{0x00, 0x00, (byte) 255, 0x00});
    }

    @Override
    public boolean sendPhoneWithName(int time, String number, String userName) {//发送电话来电显示
        try {
            // The result follows the same rule as sendPhoneNum: true unless building or posting
            // throws, for example on a null number paired with an empty userName.
            byte[] infoSendByte = getNewPhoneInfo(time, number, userName);
            if (infoSendByte != null) {
                L.e(VERSION + "发送电话=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    @Override
    public boolean upDateOta(byte[] ds, int totalNum) {//发送ota升级包
        // Counts 4096-byte chunks, rounding up. For example, 10000 bytes give 2 full chunks plus
        // 1808 bytes, so num is 3. Here totalNum is the index of the chunk to send, whatever its
        // name: it is passed as the overload's num, while num becomes the overload's totalNum.
        int totalLength = ds.length;
        int num = totalLength / 4096;
        if (totalLength % 4096 != 0) {
            num++;
        }
        L.e("正在发送第" + totalNum + " 包数据");
        if (!upDateOta(totalNum, num, ds)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean sentHeart() {//发送心跳
        try {
            // The heartbeat is posted without a log line, unlike the other send methods.
            byte[] infoSendByte = getNewHeartData();
            if (infoSendByte != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    @Override
    public boolean sendListCameraInformation(CamerasInfo[] camerasInfoList) {//发送多摄像头信息
        // Each camera takes exactly the 4 bytes that getCameraData returns, copied to offset i *
        // 4. An empty array gives a payload of just the leading 0x01, and a null array throws
        // before the try.
        byte[] data = new byte[camerasInfoList.length * 4];
        for (int i = 0; i < camerasInfoList.length; i++) {
            byte[] dev = getCameraData(camerasInfoList[i].getCameraType(), camerasInfoList[i].getCameraDistance(), camerasInfoList[i].getCameraSpeed());
            for (int j = 0; j < dev.length; j++) {
                data[i * 4 + j] = dev[j];
            }
        }

        try {
            byte[] infoSendByte = getNewCameraInfo(data);
            if (infoSendByte != null) {
                L.e(VERSION + "发送多摄像头信息=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    @Override
    public boolean sendOneCameraInformation(int type, int distance, int speed) {//发送单个摄像头信息
        try {
            // The single-camera frame is built by getOldCameraInfo, which wraps it with
            // ToolUtil.getOldWriteData rather than getWriteData.
            byte[] infoSendByte = getOldCameraInfo(type, distance, speed);
            if (infoSendByte != null) {
                L.e(VERSION + "发送单个摄像头信息=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);

            return false;
        }

        return true;
    }

    @Override
    public boolean sendImg(Bitmap bitmap) {//发送图片
        // Returns false only when the builder returns null. An exception from scaling or encoding
        // the bitmap is not caught here and reaches the caller.
        byte[] infoSendByte = getNewImgByte(bitmap);
        if (infoSendByte == null) {
            return false;
        }
        L.e(VERSION + "发送图片=" + AesUtil.parseByte2HexStr(infoSendByte));
        Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
        msg.obj = infoSendByte;//bytes
        msg.sendToTarget();
        return true;
    }

    @Override
    public boolean clearImg() {//取消图片
        // A single zero byte after the 0x09 header and zero coordinates, giving a 6-byte payload.
        byte[] infoSendByte = getNewCancelImg(new byte[]{0x00});
        if (infoSendByte == null) {
            return false;
        }
        L.e(VERSION + "发送取消图片=" + AesUtil.parseByte2HexStr(infoSendByte));
        Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
        msg.obj = infoSendByte;//bytes
        msg.sendToTarget();
        return true;
    }

    @Override
    public boolean sendNavigationInformationWithDirection(int status, int distance, String netCode, String road, int remainingTime, int residueDistance, int speed) {//发送导航信息
        try {
            // Only UnsupportedEncodingException is turned into false. A runtime exception, such as
            // a NullPointerException from a null netCode or road, reaches the caller.
            byte[] infoSendByte = getNewValueUTF8(status, distance, netCode, road, remainingTime, residueDistance, speed);

            if (infoSendByte != null) {
                L.e("发送导航信息给HUD=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }

        return true;
    }

    //查询HUD亮度等级
    @Override
    public boolean getLightLevel() {
        // The query and setting methods that follow share one pattern: build, return false on
        // null, log the hex, then post. Only the exception types they catch differ.
        try {
            byte[] infoSendByte;
            infoSendByte = getLightLevelData();
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送查询HUD亮度等级=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    //查询HUD速度调整比例
    @Override
    public boolean getSpeedRate() {
        try {
            byte[] infoSendByte;
            infoSendByte = getSpeedRateData();
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送查询速度调整比例=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    //调整速度比例
    @Override
    public boolean setSpeedAdj(int speedAdj) {
        try {
            byte[] infoSendByte;
            infoSendByte = getSetSpeedADJ(speedAdj);
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送调整速度比例=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 发送查询Tpsm信息
     *
     * @param type 0x01 主驾    0x02 副驾   0x03 左后  0x04 右后
     * @return
     */
    @Override
    public boolean getTPMSInfo(int type) {
        try {
            byte[] infoSendByte;
            // getTPMSInfoData translates type 1 to 4 into position bytes 0 to 3 before sending.
            // Other values become 255.
            infoSendByte = getTPMSInfoData(type);
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送查询胎压信息=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 发送查询PID信息
     *
     * @param pid
     * @return
     */
    @Override
    public boolean getOBDInfo(String pid, int type) {

        try {
            byte[] infoSendByte;
            // Unlike the methods above, this catches every Exception and prints its stack trace
            // instead of logging through L.
            infoSendByte = getOBDInfoData(pid, type);
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送查询OBD信息=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean sendDiyData(String infoData) {
        try {
            byte[] infoSendByte;
            infoSendByte = getUSR_DATA(infoData);
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送自定义信息=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * //0x5a:查询某个路线时期内电子号牌信息
     *
     * @param index
     * @return
     */
    @Override
    public boolean onGetPhoneNum(int index) {
        try {
            // Posts command 90 with index as one byte, built by selectPhoneNumInfo.
            byte[] infoSendByte = selectPhoneNumInfo(index);
            if (infoSendByte != null) {
                L.e(VERSION + "查询电子号牌=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }
        return true;
    }

    @Override
    public boolean sendRouteCalcu(Bitmap bitmap, int mode, int naviType, String bewNameRoad, int distance, int heightTime, int routeRemain, float speed) {//发送路线规划
        try {
            // getRouteInfo rethrows any throwable without wrapping it. An Exception is caught here
            // and becomes false, but an Error passes through to the caller.
            byte[] infoSendByte = getRouteInfo(bitmap, mode, naviType, bewNameRoad, distance, heightTime, routeRemain, speed);

            if (infoSendByte != null) {
                L.e(VERSION + "发送路线规划指令=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    @Override
    public boolean setHudState(int type, int index, String value) {//设置HUD状态
        try {
            byte[] infoSendByte = getHudSetCommand(type, index, value);

            if (infoSendByte != null) {
                L.e(VERSION + "设置HUD状态指令=" + AesUtil.parseByte2HexStr(infoSendByte));
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = infoSendByte;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    /**
     * The payload is 0x13, the type byte, a length byte, then either the index as one byte (value
     * null, 4 bytes in all) or the UTF-8 value followed by a 0 terminator. The length byte is the
     * value's byte count plus 1 only for type 32, and 1 for every other type. Type 32 therefore
     * needs a non-null value, since its length is read before the null check. For example, type 32
     * with a 2-byte value gives a length byte of 3 and a 6-byte payload.
     */
    private byte[] getHudSetCommand(int type, int index, String value) throws UnsupportedEncodingException {
        int len = 1;
        if (type == 32) {
            len = value.getBytes().length + 1;
        }
        byte[] dataHead;
        if (value == null) {
            dataHead = new byte[4];
        } else {
            // The array is sized from getBytes() in the default charset while its contents come
            // from UTF-8. On Android the default charset is UTF-8, so the sizes agree.
            dataHead = new byte[value.getBytes().length + 4];
        }
        byte dataType = (byte) type;
        byte dataLength = (byte) len;
        if (value == null) {
            byte index1 = ToolUtil.intToByteArray(index);
            for (int j = 0; j < dataHead.length; j++) {
                if (j == 0) {
                    dataHead[j] = 0x13;
                } else if (j == 1) {
                    dataHead[j] = dataType;
                } else if (j == 2) {
                    dataHead[j] = dataLength;
                } else if (j == 3) {
                    dataHead[j] = index1;
                }
            }
        } else {
            byte[] bytes = value.getBytes("UTF-8");
            // The loop stops one slot short so that the last position is left for the terminator
            // written just after it.
            for (int j = 0; j < dataHead.length - 1; j++) {
                if (j == 0) {
                    dataHead[j] = 0x13;
                } else if (j == 1) {
                    dataHead[j] = dataType;
                } else if (j == 2) {
                    dataHead[j] = dataLength;
                } else if (j > 2) {
                    dataHead[j] = bytes[j - 3];
                }
            }
            dataHead[dataHead.length - 1] = 0x00;
        }
        return ToolUtil.getWriteData(dataHead);
    }


    /**
     * The payload is 17 fixed bytes plus image length B and road-name length R: 0x12, 4-byte image
     * length, image, mode byte, road-length byte (R + 1, counting the terminator), road name, 0,
     * 2-byte distance, 4-byte heightTime, one byte taken from routeRemain, then 2-byte speed. For
     * B = 100 and R = 6 that is 123 bytes, with the distance at offsets 114 and 115.
     */
    private byte[] getRouteInfo(Bitmap bitmap, int mode, int naviType, String bewNameRoad, int distance, int heightTime, int routeRemain, float speed) {
        try {
            byte[] bewNameRoadBytes = bewNameRoad.getBytes("UTF-8");
            byte[] bitMapDataBytes = ToolUtil.Bitmap2Bytes(bitmap);
            byte[] imgLength = ToolUtil.intToByteArray32(bitMapDataBytes.length);

            int len2 = 17 + bewNameRoadBytes.length + bitMapDataBytes.length;
            Log.i("data======0", len2 + "  " + bewNameRoadBytes.length + "  " + bitMapDataBytes.length);
            byte[] dataHead = new byte[len2];
            byte typeByte = ToolUtil.intToByteArray(mode);
            byte roadLengthByte = (byte) (bewNameRoadBytes.length + 1);
            byte[] distanceByte = ToolUtil.intToByteArray16(distance);
            byte[] heightTimeByte = ToolUtil.intToByteArray32(heightTime);
            byte speedRateByte = ToolUtil.intToByteArray(routeRemain);
            // The float speed is truncated toward zero before taking two bytes, so 59.9 is sent as
            // 59.
            byte[] heightSpeedByte = ToolUtil.intToByteArray16((int) speed);

            Log.i("data======2", len2 + "  " + dataHead.length);
            // Each branch tests the running offset against cumulative boundaries, so if any field
            // size changes, the bounds and index subtractions in every later branch must change
            // together.
            for (int j = 0; j < len2; j++) {
                if (j == 0) {
                    dataHead[j] = 0x12;
                } else if (j < 5) {
                    dataHead[j] = imgLength[j - 1];
                } else if (j < 5 + bitMapDataBytes.length) {
                    dataHead[j] = bitMapDataBytes[j - 5];
                } else if (j == 5 + bitMapDataBytes.length) {
                    dataHead[j] = typeByte;
                } else if (j == 5 + bitMapDataBytes.length + 1) {
                    dataHead[j] = roadLengthByte;
                } else if (j < 5 + 2 + bitMapDataBytes.length + bewNameRoadBytes.length) {
                    dataHead[j] = bewNameRoadBytes[j - 5 - 2 - bitMapDataBytes.length];
                } else if (j == 5 + 2 + bitMapDataBytes.length + bewNameRoadBytes.length) {
                    dataHead[j] = 0;//路名结束符
                } else if (j < 5 + 5 + bitMapDataBytes.length + bewNameRoadBytes.length) {
                    // Subtracts 5 + 3 because the distance starts at 8 + B + R, one slot after the
                    // road-name terminator.
                    dataHead[j] = distanceByte[j - 5 - 3 - bitMapDataBytes.length - bewNameRoadBytes.length];
                } else if (j < 5 + 9 + bitMapDataBytes.length + bewNameRoadBytes.length) {
                    dataHead[j] = heightTimeByte[j - 5 - 5 - bitMapDataBytes.length - bewNameRoadBytes.length];
                } else if (j == 5 + 9 + bitMapDataBytes.length + bewNameRoadBytes.length) {
                    dataHead[j] = speedRateByte;
                } else {
                    // The last branch covers offsets 15 + B + R and 16 + B + R, the two speed
                    // bytes.
                    dataHead[j] = heightSpeedByte[j - 5 - 9 - 1 - bitMapDataBytes.length - bewNameRoadBytes.length];
                }
            }
            return ToolUtil.getWriteData(dataHead);
        } catch (Throwable throwable) {
            // Checked exceptions such as UnsupportedEncodingException leave unchanged through
            // rethrow, even though this method declares none.
            throw rethrow(throwable);
        }
    }

    /**
     * Command 90 followed by index as one byte; onGetPhoneNum posts it.
     */
    private byte[] selectPhoneNumInfo(int index) {
        Entity entity1 = new Entity(7, 1, 90);
        Entity entity2 = new Entity(1, 1, index);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * 查询HUD状态信息
     *
     * @param index
     * @return true成功
     */
    @Override
    public boolean showHudState(int index) {
        try {
            byte[] infoSendByte;
            infoSendByte = getHudState(index);
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "查询HUD状态信息=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 发送下一个或者上一个状态信息
     *
     * @param index 0x00 下一个
     *              0x01 上一个
     * @return true成功
     */
    @Override
    public boolean nextPage(int index) {
        try {
            byte[] infoSendByte;
            infoSendByte = getHudNextPage(index);
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送下一个或者上一个状态信息=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 选择具体页面
     *
     * @param pageName 页面名称
     * @return
     */
    @Override
    public boolean selectPage(String pageName) {
        try {
            byte[] infoSendByte;
            infoSendByte = getHudSelectPage(pageName);
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送选择具体页面=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (UnsupportedEncodingException e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * 清空文本指令
     *
     * @return
     */
    @Override
    public boolean deleteText() {
        try {
            byte[] infoSendByte;
            infoSendByte = clearText();
            if (infoSendByte == null) {
                return false;
            }
            L.e(VERSION + "发送清空文本信息=" + AesUtil.parseByte2HexStr(infoSendByte));
            Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
            msg.obj = infoSendByte;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The payload is 0x15, a length byte counting the UTF-8 name plus its terminator, the name,
     * then 0. A 5-byte name gives a length byte of 6 and an 8-byte payload. The cast keeps only
     * the low 8 bits, so names over 254 bytes do not fit the length byte.
     */
    private byte[] getHudSelectPage(String pageName) throws UnsupportedEncodingException {

        byte[] pageNameByte = pageName.getBytes("UTF-8");
        int pageNameLength = pageNameByte.length + 1;
        byte[] dataHead = new byte[2 + pageNameLength];
        for (int j = 0; j < dataHead.length - 1; j++) {
            if (j == 0) {
                dataHead[j] = 0x15;
            } else if (j == 1) {
                dataHead[j] = (byte) pageNameLength;
            } else {
                dataHead[j] = pageNameByte[j - 2];
            }
        }
        dataHead[dataHead.length - 1] = 0x00;
        return ToolUtil.getWriteData(dataHead);
    }

    /**
     * Command 20 with the direction index cut to one byte.
     */
    private byte[] getHudNextPage(int index) throws UnsupportedEncodingException {
        Entity entity1 = new Entity(7, 1, 20);
        Entity entity2 = new Entity(1, 1, index);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * Command 83 with index as one byte; showHudState posts it.
     */
    public byte[] getHudState(int index) throws UnsupportedEncodingException {
        Entity entity1 = new Entity(7, 1, 83);
        Entity entity2 = new Entity(1, 1, index);
        List<Entity> entityList = new ArrayList<>();
        entityList.add(entity1);
        entityList.add(entity2);
        setByteDataToEnity(entityList, 0, false);
        return ToolUtil.getWriteData(buildCmdData(entityList));
    }

    /**
     * Joins in list order. The first entity contributes only its argsBytes, so a length prefix on
     * it is never written. Every later entity contributes its attachLentBytes, when set, and then
     * its argsBytes. It relies on setByteDataToEnity having filled those bytes. An empty list
     * returns null.
     */
    private byte[] buildCmdData(List<Entity> entityList) {
        byte[] keyByte = null;
        for (int i = 0; i < entityList.size(); i++) {
            if (i == 0) {
                keyByte = entityList.get(i).getArgsBytes();
            } else {
                if (entityList.get(i).getAttachLentBytes() != null) {
                    // The prefix goes before the value it measures, so a length field always
                    // precedes its string or image.
                    keyByte = byteMerger(keyByte, entityList.get(i).getAttachLentBytes());
                }
                keyByte = byteMerger(keyByte, entityList.get(i).getArgsBytes());
            }

        }
        return keyByte;
    }

    /**
     * Encodes each entity by argsType into argsBytes and, for strings and bitmaps, into
     * attachLentBytes. The length parameter serves two roles: 12 selects the fixed-width string
     * field, and for type-6 bitmaps it is the second argument given to ToolUtil.getNewBitmap. The
     * numeric types 1, 3, 4, 5 and 7 need Integer args, since the casts would otherwise throw.
     */
    private void setByteDataToEnity(List<Entity> entityList, int length, boolean customBM) {
        try {
            for (Entity entity : entityList) {
                byte[] bytes = null;
                if (entity.argsType == 1) {//argsType = (byte)1 整型
                    if (entity.argsLength == 1) {//整型一个字节占位
                        // Only the low 8 bits survive, so 300 becomes 44.
                        bytes = new byte[]{(byte) ((Integer) entity.args).intValue()};
                    } else if (entity.argsLength == 2) {//整型2个字节占位
                        bytes = ToolUtil.intToByteArray16((Integer) entity.args);
                    } else if (entity.argsLength == 4) {//整型4个字节占位
                        bytes = ToolUtil.intToByteArray32((Integer) entity.args);
                    }
                } else if (entity.argsType == 7) {//argsType = (byte)7 状态占一位
                    bytes = new byte[]{(byte) ((Integer) entity.args).intValue()};
                } else if (entity.argsType == 3) {//argsType = (byte)3 小时
                    // Integer division gives whole hours: 3725 seconds gives 1.
                    bytes = ToolUtil.intToByteArray16(((Integer) entity.args).intValue() / 3600);
                } else if (entity.argsType == 4) {//argsType = (byte)4 分
                    int hour = ((Integer) entity.args).intValue() / 3600;
                    // Subtracts the whole hours so that only the leftover minutes remain: 3725 /
                    // 60 = 62, minus 60 gives 2.
                    int min = ((Integer) entity.args).intValue() / 60 - hour * 60;
                    bytes = new byte[]{(byte) min};
                } else if (entity.argsType == 5) {//argsType = (byte)5 秒
                    // The remainder gives the seconds, so 3725 % 60 = 5.
                    int sec = ((Integer) entity.args).intValue() % 60;
                    bytes = new byte[]{(byte) sec};
                } else if (entity.argsType == 2) {//字符串类型
                    // A length of 12 selects a fixed-width field of 12 bytes. Shorter text is
                    // padded with zeros, and longer text is cut at byte 12, which can split a
                    // multi-byte UTF-8 character.
                    if (length == 12) {
                        bytes = new byte[12];
                        byte[] bytesName = ((String) entity.args).getBytes("UTF-8");
                        for (int i = 0; i < 12; i++) {
                            if (i < bytesName.length) {
                                bytes[i] = bytesName[i];
                            } else {
                                bytes[i] = 0;
                            }
                        }
                        if (entity.getAttachLent() == 1) {//AttachLent字符串占一位
                            // The recorded length is the field width of 12, not the text's own
                            // byte count.
                            entity.setAttachLentBytes(new byte[]{12});
                        } else if (entity.getAttachLent() == 4) {//AttachLent字符串占4个字节
                            entity.setAttachLentBytes(ToolUtil.intToByteArray32(12));
                        }
                    } else {
                        bytes = ((String) entity.args).getBytes("UTF-8");
                        if (entity.getAttachLent() == 1) {//AttachLent字符串占一位
                            // Masking keeps the low 8 bits, so a 300-byte string records 44 while
                            // all 300 bytes are still written.
                            entity.setAttachLentBytes(new byte[]{(byte) (bytes.length & 0xff)});
                        } else if (entity.getAttachLent() == 4) {//AttachLent字符串占4个字节
                            entity.setAttachLentBytes(ToolUtil.intToByteArray32(bytes.length));
                        }
                    }
                } else if (entity.argsType == 6) {//argsType = (byte)6 bitmap
                    Bitmap newBitmap;
                    if (!customBM) {
                        // Unless customBM is true, the bitmap first goes through
                        // ToolUtil.getNewBitmap with length as its second argument, and the result
                        // is what gets encoded.
                        newBitmap = ToolUtil.getNewBitmap((Bitmap) entity.args, length);
                        L.e("车道图", "默认");
                    } else {
                        newBitmap = (Bitmap) entity.args;
                        L.e("车道图", "自定义");

                    }
                    bytes = ToolUtil.Bitmap2Bytes(newBitmap);//转换为byte
                    if (entity.getAttachLent() == 2) {//AttachLent占2个字节
                        entity.setAttachLentBytes(ToolUtil.intToByteArray16(bytes.length));
                    } else if (entity.getAttachLent() == 4) {//AttachLent占4个字节
                        entity.setAttachLentBytes(ToolUtil.intToByteArray32(bytes.length));
                    }
                } else if (entity.argsType == 8) {//argsType = (byte)8 bitmap
                    // Type 8 is encoded as passed, with no resize step whatever length or customBM
                    // is.
                    Bitmap newBitmap = (Bitmap) entity.args;
                    bytes = ToolUtil.Bitmap2Bytes(newBitmap);//转换为byte
                    if (entity.getAttachLent() == 2) {//AttachLent占2个字节
                        entity.setAttachLentBytes(ToolUtil.intToByteArray16(bytes.length));
                    } else if (entity.getAttachLent() == 4) {//AttachLent占4个字节
                        L.e("位图大小=" + bytes.length);
                        entity.setAttachLentBytes(ToolUtil.intToByteArray32(bytes.length));
                    }
                }

                // When no branch produced bytes, such as for an unknown argsType or an integer
                // width other than 1, 2 or 4, the entity keeps whatever argsBytes it already had.
                if (bytes != null) {
                    entity.setArgsBytes(bytes);
                }

            }
        } catch (Throwable throwable) {
            // Checked exceptions, such as UnsupportedEncodingException from getBytes, propagate
            // unchanged without being declared.
            throw rethrow(throwable);
        }

    }

    /**
     * 将两个byte数组合并
     *
     * @param byte_1
     * @param byte_2
     * @return 一个合并后的byte数组，前一个数组内容在前
     */
    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // Allocates a new array on every call, so buildCmdData copies the accumulated bytes once
        // per entity. Both arguments must be non-null, because their length is read directly.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    public byte[] getDateByte() {
        // Returns the date bytes without passing them through getWriteData; sendTime posts them as
        // they are.
        return Utils.getNewDateByte();
    }

    /**
     * Layout: cmd, 2-byte width, 2-byte height, one margin byte, 4 color bytes, the text, then a 0
     * terminator, with 11 fixed bytes in all. The loop stops before the last index, which stays 0.
     */
    private byte[] getNewTextInfo(byte cmd, String text, int screenWight, int screenHeight, int leftMargin, byte[] levelColor) throws UnsupportedEncodingException {
        byte[] src2 = text.getBytes("UTF-8");
        // Ten header bytes plus the text plus one terminator, so a 5-byte text gives a 16-byte
        // payload.
        int len2 = 10 + src2.length + 1;
        byte[] dataHead = new byte[len2];
        byte[] screenWidthByte = ToolUtil.intToByteArray16(screenWight);

        byte[] screenHeightByte = ToolUtil.intToByteArray16(screenHeight);
        // leftMargin indexes this table, so 0, 1 and 2 send 0x01, 0x02 and 0x03, and any other
        // value throws ArrayIndexOutOfBoundsException.
        byte[] leftMarginNumByte = new byte[]{0x01, 0x02, 0x03};
        byte[] levelColorByte = {0x00, (byte) 255, 0x00, 0x00};
        if (levelColor != null) {
            // A caller's levelColor replaces the default and must hold at least 4 bytes. Only its
            // first 4 are copied.
            levelColorByte = levelColor;
        }
        for (int j = 0; j < dataHead.length - 1; j++) {
            if (j == 0) {
                dataHead[j] = cmd;
            } else if (j > 0 && j < 3) {
                dataHead[j] = screenWidthByte[j - 1];
            } else if (j >= 3 && j < 5) {
                dataHead[j] = screenHeightByte[j - 3];
            } else if (j == 5) {
                dataHead[j] = leftMarginNumByte[leftMargin];
            } else if (j >= 6 && j < 10) {
                dataHead[j] = levelColorByte[j - 6];
            } else {
                dataHead[j] = src2[j - 10];
            }
        }
        return ToolUtil.getWriteData(dataHead);
    }

    private byte[] getNewPhoneInfo(int time, String number, String userName) throws UnsupportedEncodingException {
        String setName = number;
        // A non-empty userName takes the place of number.
        if (userName != null && !"".equals(userName)) {
            setName = userName;
        }
        byte[] userNameByte = setName.getBytes("UTF-8");
        // The payload is 0x0c, a 4-byte time, the name and a 0 terminator, so a 4-byte name gives
        // 10 bytes.
        byte[] dataHead = new byte[6 + userNameByte.length];
        byte[] timeByte = ToolUtil.intToByteArray32(time);
        for (int j = 0; j < dataHead.length; j++) {
            if (j == 0) {
                dataHead[j] = 0x0c;
            } else if (j > 0 && j < 5) {
                dataHead[j] = timeByte[j - 1];
            } else if (j >= 5 && j < dataHead.length - 1) {
                dataHead[j] = userNameByte[j - 5];
            } else if (j == dataHead.length - 1) {
                dataHead[j] = 0x00;
            }
        }
        byte[] writeData = ToolUtil.getWriteData(dataHead);
        L.e("writeData:" + AesUtil.parseByte2HexStr(writeData));
        return writeData;
    }

    /**
     * Copies chunk num, counted from 0, out of src. The last chunk is shortened to the remainder
     * only when the length is not a multiple of 4096. For example, with 10000 bytes and totalNum
     * 3, num 2 copies offsets 8192 to 9999, which is 1808 bytes. Because this copying runs before
     * the try, a num outside 0 to totalNum - 1 throws instead of returning false.
     */
    public boolean upDateOta(int num, int totalNum, byte[] src) {
        byte[] updateByte;
        if (num == totalNum - 1 && (src.length % 4096 != 0)) {
            updateByte = new byte[src.length % 4096];
            for (int i = 0; i < src.length % 4096; i++) {
                updateByte[i] = src[num * 4096 + i];
            }
            L.e("最后一帧数据：", updateByte.length + "===", AesUtil.parseByte2HexnStr(updateByte, updateByte.length));
        } else {
            updateByte = new byte[4096];
            for (int i = 0; i < 4096; i++) {
                updateByte[i] = src[num * 4096 + i];
            }
        }

        try {
            L.e("total:" + totalNum + ",num:" + num);
            // Adding 1 makes the chunk number in the frame count from 1, while num here counts
            // from 0.
            byte[] bytes = getOtaInfo(totalNum, num + 1, updateByte);
            L.e(":" + totalNum + ",num:" + num);
            String s = AesUtil.parseByte2HexnStr(bytes, bytes.length);
            L.e("升级包:", "  " + s);
            if (num == totalNum - 1) {
                L.e("升级包最后一帧:", "  " + s);
            }
            if (bytes != null) {
                Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
                msg.obj = bytes;//bytes
                msg.sendToTarget();
            }
        } catch (Exception e) {
            L.e(e);
            return false;
        }
        return true;
    }

    /**
     * The payload is 0xf0, a 2-byte total, a 2-byte chunk number, the chunk, then the last 16
     * slots filled from the MD5 hex string of this chunk alone. A full chunk gives 1 + 2 + 2 +
     * 4096 + 16 = 4117 bytes.
     */
    private byte[] getOtaInfo(int totalNum, int num, byte[] src) {
        byte[] dataHead = new byte[1 + 2 + 2 + src.length + 16];
        byte[] totalNumByte = ToolUtil.intToByteArray16(totalNum);
        byte[] numByte = ToolUtil.intToByteArray16(num);
        byte[] md5Byte = AesUtil.parseHexStr2Byte(Md5Util.getMD5String(src));
        for (int j = 0; j < dataHead.length; j++) {
            if (j == 0) {
                dataHead[j] = (byte) 0xf0;
            } else if (j > 0 && j < 3) {
                dataHead[j] = totalNumByte[j - 1];
            } else if (j >= 3 && j < 5) {
                dataHead[j] = numByte[j - 3];
            } else if (j >= 5 && j < src.length + 5) {
                dataHead[j] = src[j - 5];
            } else if (j >= src.length + 5 && j < dataHead.length) {
                dataHead[j] = md5Byte[j - (src.length + 5)];
            }
        }
        return ToolUtil.getWriteData(dataHead);
    }

    private byte[] getNewHeartData() {
        // A fixed 3-byte payload of 0x02, 0xFF and 0xFF.
        byte[] sendData = new byte[3];
        for (int i = 0; i < sendData.length; i++) {
            if (i == 0) {
                sendData[i] = 0x02;
            } else if (i == 1) {
                sendData[i] = (byte) 255;
            } else {
                sendData[i] = (byte) 255;
            }
        }
        return ToolUtil.getWriteData(sendData);
    }

    //将摄像头信息组装为byte数组
    private byte[] getCameraData(int cameraType, int cameraDistance, int cameraSpeed) {
        // Produces 4 bytes: type, 2-byte distance and speed, with type and speed cut to their low
        // 8 bits. The result is returned without getWriteData because sendListCameraInformation
        // joins several entries before framing.
        byte[] dataHead = new byte[4];
        byte cameraTypeByte = (byte) cameraType;
        byte[] cameraDistanceByte = ToolUtil.intToByteArray16(cameraDistance);
        byte cameraSpeedByte = (byte) cameraSpeed;
        for (int j = 0; j < dataHead.length; j++) {
            if (j == 0) {
                dataHead[j] = cameraTypeByte;
            } else if (j < 3) {
                dataHead[j] = cameraDistanceByte[j - 1];
            } else {
                dataHead[3] = cameraSpeedByte;
            }
        }
        return dataHead;
    }

    //摄像头信息
    private byte[] getNewCameraInfo(byte[] src) {
        // A leading 0x01 followed by the concatenated 4-byte camera entries, so 3 cameras give 13
        // bytes.
        byte[] dataHead = new byte[1 + src.length];
        for (int j = 0; j < dataHead.length; j++) {
            if (j == 0) {
                dataHead[j] = 0x01;
            } else {
                dataHead[j] = src[j - 1];
            }
        }
        return ToolUtil.getWriteData(dataHead);
    }

    //摄像头信息
    private byte[] getOldCameraInfo(int cameraType, int cameraDistance, int cameraSpeed) {
        // Nine bytes: a 4-byte field holding 9, a count of 1, the type, a 2-byte distance and the
        // speed. The result is wrapped with getOldWriteData instead of getWriteData.
        byte[] dataHead = new byte[9];
        byte[] lengthByte = ToolUtil.intToByteArray32(9);
        byte cameraTypeByte = (byte) cameraType;
        byte[] cameraDistanceByte = ToolUtil.intToByteArray16(cameraDistance);
        byte cameraSpeedByte = (byte) cameraSpeed;
        for (int j = 0; j < dataHead.length; j++) {
            if (j < 4) {
                dataHead[j] = lengthByte[j];
            } else if (j == 4) {
                dataHead[j] = 0x01;//个数
            } else if (j == 5) {
                dataHead[j] = cameraTypeByte;
            } else if (j >= 6 && j < 8) {
                dataHead[j] = cameraDistanceByte[j - 6];
            } else if (j == 8) {
                dataHead[j] = cameraSpeedByte;
            }
        }
        return ToolUtil.getOldWriteData(dataHead);

    }

    private byte[] getNewImgByte(Bitmap bitmap) {
        // The position is computed from the scaled bitmap's size, so the offsets match the image
        // that is actually sent.
        Bitmap bitmapN = ToolUtil.getNewBitmap(bitmap, 0);
        // Center the image on a 320x160 display
        int centre1 = 320 - bitmapN.getWidth();
        // A 200 by 100 image lands at x 60 and y 30. An image as wide or tall as the display, or
        // larger, is placed at 0 on that axis.
        int centre2 = 160 - bitmapN.getHeight();
        if (centre1 <= 0) {
            centre1 = 0;
        } else {
            centre1 = centre1 / 2;
        }
        if (centre2 <= 0) {
            centre2 = 0;
        } else {
            centre2 = centre2 / 2;
        }
        byte[] dataByte = ToolUtil.Bitmap2Bytes(bitmapN);
        // The payload is 0x08, a 2-byte x, a 2-byte y, then the encoded image bytes.
        byte[] dataHead = new byte[2 + 3 + dataByte.length];
        byte[] startX = ToolUtil.intToByteArray16(centre1);
        byte[] startY = ToolUtil.intToByteArray16(centre2);
        for (int j = 0; j < dataHead.length; j++) {
            if (j == 0) {
                dataHead[j] = 0x08;
            } else if (j > 0 && j < 3) {
                dataHead[j] = startX[j - 1];
            } else if (j >= 3 && j < 5) {
                dataHead[j] = startY[j - 3];
            } else {
                dataHead[j] = dataByte[j - 5];
            }
        }
        return ToolUtil.getWriteData(dataHead);
    }

    private byte[] getNewCancelImg(byte[] src) {
        // The header is 0x09 with both 2-byte coordinates set to zero, followed by src as given.
        byte off = 0x00;
        byte[] dataHead = new byte[2 + 3 + src.length];

        byte[] startX = ToolUtil.intToByteArray16(off);
        byte[] startY = ToolUtil.intToByteArray16(off);
        for (int j = 0; j < dataHead.length; j++) {
            if (j == 0) {
                dataHead[j] = 0x09;
            } else if (j > 0 && j < 3) {
                dataHead[j] = startX[j - 1];
            } else if (j >= 3 && j < 5) {
                dataHead[j] = startY[j - 3];
            } else {
                dataHead[j] = src[j - 5];
            }
        }
        return ToolUtil.getWriteData(dataHead);
    }

    //发送导航信息
    private byte[] getNewValueUTF8(int status, int distance, String netCode, String road, int remainingTime, int residueDistance, int speed) throws UnsupportedEncodingException {
        // The payload size is 18 fixed bytes plus road length R and netCode length N. With R = 6
        // and N = 3 that is 27 bytes.
        byte status1 = (byte) status;
        byte[] distaByte = ToolUtil.intToByteArray32(distance);
        byte[] netBytes = netCode.getBytes("UTF-8");
        byte[] roadNameBytes = road.getBytes("UTF-8");
        //0x00+状态1字节+距离4字节+路名长度1字节+路名n字节+名称长度1字节+名称n字节+时2字节+分1字节+秒1字节+4字节+2字节
        byte[] dataHead = new byte[7 + roadNameBytes.length + 1 + netBytes.length + 2 + 1 + 1 + 4 + 2];

        // remainingTime is a number of seconds, so 3725 gives hour 1, min 2, ss 5.
        int hour = remainingTime / 3600;
        int min = remainingTime / 60 - 60 * hour;
        int ss = remainingTime % 60;
        byte[] hourByte = ToolUtil.intToByteArray16(hour);
        byte minByte = (byte) min;
        byte sByte = (byte) ss;

        // The cast keeps the low 8 bits, so names of 256 bytes or more do not fit their one-byte
        // length while all their bytes are still copied.
        byte roadNameLengthByte = (byte) (roadNameBytes.length & 0xff);
        byte netCodeLengthByte = (byte) (netBytes.length & 0xff);
        byte[] residueDistanceByte = ToolUtil.intToByteArray32(residueDistance);
        byte[] speedByte = ToolUtil.intToByteArray16(speed);
        // With R = 6 and N = 3, the hours sit at offsets 17 and 18, minute at 19, second at 20,
        // residueDistance at 21 to 24, and speed at 25 and 26.
        for (int j = 0; j < dataHead.length; j++) {
            if (j == 0) {
                dataHead[j] = 0x00;
            } else if (j == 1) {
                dataHead[j] = status1;
            } else if (j >= 2 && j < 6) {//到下一个路口距离
                dataHead[j] = distaByte[j - 2];
            } else if (j == 6) {//路名长度
                dataHead[j] = roadNameLengthByte;
            } else if (j >= 7 && j < 7 + roadNameBytes.length) {//路名
                dataHead[j] = roadNameBytes[j - 7];
            } else if (j == 7 + roadNameBytes.length) {
                dataHead[j] = netCodeLengthByte;
            } else if (j >= 8 + roadNameBytes.length && j < 8 + roadNameBytes.length + netBytes.length) {
                dataHead[j] = netBytes[j - 8 - roadNameBytes.length];
            } else if (j >= 8 + roadNameBytes.length + netBytes.length && j < 10 + roadNameBytes.length + netBytes.length) {//时
                dataHead[j] = hourByte[j - 8 - roadNameBytes.length - netBytes.length];
            } else if (j == 10 + roadNameBytes.length + netBytes.length) {//分
                dataHead[j] = minByte;
            } else if (j == 11 + roadNameBytes.length + netBytes.length) {//秒
                dataHead[j] = sByte;
            } else if (j >= 12 + roadNameBytes.length + netBytes.length && j < 16 + roadNameBytes.length + netBytes.length) {
                dataHead[j] = residueDistanceByte[j - 12 - roadNameBytes.length - netBytes.length];
            } else if (j >= 16 + roadNameBytes.length + netBytes.length && j < 18 + roadNameBytes.length + netBytes.length) {
                dataHead[j] = speedByte[j - 16 - roadNameBytes.length - netBytes.length];
            }
        }
        return ToolUtil.getWriteData(dataHead);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // original throwable, checked or not, propagates unchanged. The RuntimeException return
        // type lets callers write throw rethrow(...), so the compiler treats the path as ending.
        // The method never returns normally.
        throw (T) thrown;
    }
}
