/*
 * Builds the time-sync command in its old and new framings and joins byte arrays. getDateData
 * supplies the eight payload bytes, which getOldDateByte and getNewDateByte each wrap through
 * ToolUtil.
 */
package com.example.bletohud.bleDevice.utils;

import java.util.Calendar;
import java.util.List;

public class Utils {

    private Utils() {
    }

    /**
     * 按顺序合并多个byte数组
     */
    public static byte[] byteMergerAll(List<byte[]> values) {
        // Sums the lengths first so the result is allocated once; an empty list gives an empty
        // array, and a null element throws.
        int length = 0;
        for (byte[] value : values) {
            length += value.length;
        }
        byte[] all = new byte[length];
        int index = 0;
        for (byte[] value : values) {
            System.arraycopy(value, 0, all, index, value.length);
            index += value.length;
        }
        return all;
    }

    /**
     * 时间同步指令: 0x05, 年2字节, 月, 日, 时, 分, 秒 (本地时间)
     */
    private static byte[] getDateData() {
        Calendar calendar = Calendar.getInstance();
        byte[] year = ToolUtil.intToByteArray16(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the +1. The other fields each fit in one byte: day
        // up to 31, hour up to 23, minute and second up to 59.
        return new byte[]{0x05, year[0], year[1],
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)};
    }

    /**
     * 旧协议: 4字节总长度 + 时间数据
     */
    public static byte[] getOldDateByte() {
        byte[] date = getDateData();
        // With the eight-byte payload the array is 12 bytes, and 12 goes into its first four bytes
        // as a total length that counts those four too.
        byte[] data = new byte[4 + date.length];
        System.arraycopy(ToolUtil.intToByteArray32(data.length), 0, data, 0, 4);
        System.arraycopy(date, 0, data, 4, date.length);
        return ToolUtil.getOldWriteData(data);
    }

    /**
     * 新协议
     */
    public static byte[] getNewDateByte() {
        return ToolUtil.getWriteData(getDateData());
    }
}
