/*
 * Static helpers: dp/px and screen-size conversions cached in static fields, duration formatting,
 * big-endian int packing, two packet framers, bitmap scaling and size-bounded JPEG compression,
 * and saving images to external storage. Both framers start with a fixed four-byte header.
 * getOldWriteData ends with a CRC-16, while getWriteData ends with a token from getToken1 and a
 * checksum, each made by summing the four 32-bit words of an Md5Util digest string. getWriteData
 * needs setUserKey to have stored a key of at least 16 bytes first.
 */
package com.example.bletohud.bleDevice.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolUtil {
    /**
     * Zero means not yet read. Each is filled from the first Context's DisplayMetrics and never
     * refreshed, so later display or orientation changes are not picked up.
     */
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static float sDensity;
    public static boolean hasKill = false;

    /**
     * Millisecond spans used by formatTime to split a duration into hours, minutes and seconds.
     */
    private static final int ONE_HOUR = 60 * 60 * 1000;
    private static final int ONE_MIN = 60 * 1000;
    private static final int ONE_SECOND = 1 * 1000;

    /**
     * User key from setUserKey, stored by reference. getToken1 reads its first 16 bytes, so a null
     * or shorter array makes getWriteData throw.
     */
    private static byte[] byteCmd = null;
    private static final int UID = 0;
    private static final int USER_ID = 0;
    // placeholder key
    private static byte[] byteUid = {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public static void setUserKey(byte[] cmd){
        byteCmd = cmd;
    }

    /**
     * Rounds to the nearest value by adding 0.5 before truncating: density 1.5 and 7 dp give 10.5
     * + 0.5 → 11.
     */
    public static int dp2px(Context context, int dp) {
        if (sDensity == 0) {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sDensity = dm.density;
        }
        return (int) (dp * sDensity + 0.5f);
    }

    /**
     * Same rounding in reverse: density 1.5 and 11 px give 7.33 + 0.5 → 7.
     */
    public static int px2dp(Context context, int px) {
        if (sDensity == 0) {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sDensity = dm.density;
        }
        return (int) (px / sDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        if (sScreenWidth == 0) {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sScreenWidth = dm.widthPixels;
        }
        return sScreenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (sScreenHeight == 0) {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sScreenHeight = dm.heightPixels;
        }
        return sScreenHeight;
    }

    /**
     * 格式化时长为“xx:xx”
     */
    public static String formatTime(long durTime) {
        // Hours appear only when non-zero; minutes and seconds always take two digits, and
        // leftover milliseconds are truncated. E.g. 3,725,000 ms gives hour 1, minute 2, second 5
        // → "01:02:05", while 65,000 ms gives "01:05".
        StringBuilder sb = new StringBuilder();
        int hour = (int) (durTime / ONE_HOUR);
        int min = (int) ((durTime % ONE_HOUR) / ONE_MIN);
        int mim = (int) (durTime % ONE_MIN);
        int second = mim / ONE_SECOND;
        if (hour != 0) {
            if (hour < 10) {
                sb.append("0").append(hour).append(":");
            } else {
                sb.append(hour).append(":");
            }
        }
        if (min == 0) {
            sb.append("00:");
        } else {
            if (min < 10) {
                sb.append("0").append(min).append(":");
            } else {
                sb.append(min).append(":");
            }
        }
        if (second == 0) {
            sb.append("00");
        } else {
            if (second < 10) {
                sb.append("0").append(second);
            } else {
                sb.append(second);
            }
        }
        return sb.toString();
    }

    /**
     * 判空
     */
    public static boolean isEmpty(String string) {
        // True for null, for whitespace-only text, and for the exact word null after trimming;
        // "NULL" does not count as empty.
        return string == null || string.trim().equals("") || string.trim().equals("null");
    }

    /**
     * Most significant byte first: 0x01020304 → {0x01, 0x02, 0x03, 0x04}; negative values keep
     * their two's-complement bytes.
     */
    public static byte[] intToByteArray32(int i) {
        byte[] result = new byte[4];
        result[0] = (byte)((i >> 24) & 0xFF);
        result[1] = (byte)((i >> 16) & 0xFF);
        result[2] = (byte)((i >> 8) & 0xFF);
        result[3] = (byte)(i & 0xFF);
        return result;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x12345 → {0x23, 0x45}.
     */
    public static byte[] intToByteArray16(int i) {
        byte[] result = new byte[2];
        result[0] = (byte)((i >> 8) & 0xFF);
        result[1] = (byte)(i & 0xFF);
        return result;
    }

    /**
     * Keeps only the low 8 bits, so 300 becomes 44.
     */
    public static byte intToByteArray(int i) {
        return (byte) (i & 0xFF);
    }

    /**
     * The frame is the four header bytes, the payload, then a two-byte CRC of the payload alone,
     * so it is data.length + 6 bytes long. An empty payload gives six bytes ending in the
     * untouched start value 0xFFFF.
     */
    public static byte[] getOldWriteData(byte[] data){
        byte[] writeData = new byte[data.length + 6];
        // Reflected CRC-16 as in Modbus: start at 0xFFFF, XOR each byte into the low bits, then
        // shift right eight times, XORing 0xA001 whenever the bit shifted out was 1;
        // intToByteArray16 then writes it high byte first.
        int crc = 0xFFFF;
        for (int i = 0; i < data.length; i++) {
            crc ^= (data[i] & 0xFF);
            for(int j = 0; j<8; j++){
                if((crc &0x1) == 1){
                    crc  = (crc >> 1) ^0xa001;
                }else{
                    crc = crc>>1;
                }
            }
        }
        byte[] crcOut = intToByteArray16(crc);
        writeData[0] = (byte) 0xA5;
        writeData[1] = (byte) 0x5A;
        writeData[2] = 0x37;
        writeData[3] = (byte) (0xC5);
        for (int i = 4; i < writeData.length - 2; i++) {
            writeData[i] = data[i - 4];
        }
        writeData[writeData.length - 2] = crcOut[0];
        writeData[writeData.length - 1] = crcOut[1];
        return writeData;
    }

    /**
     * Builds a frame of data.length + 20 bytes: header (0–3), size field data.length + 12 (4–7),
     * seconds since the epoch (8–11), payload, a 4-byte token from getToken1 and a 4-byte
     * checksum. A 5-byte payload gives 25 bytes with size field 17.
     */
    public static byte[] getWriteData(byte[] data){
        byte[] writeData = new byte[data.length + 20];

        byte[] byteSize = intToByteArray32(data.length + 12);
        int time = (int) (System.currentTimeMillis()/1000);
        byte[] byteTime = intToByteArray32(time);

        // The checksum input is the first data.length + 12 frame bytes followed by the 16 bytes of
        // byteUid, data.length + 28 bytes in all.
        byte[] bytes = new byte[data.length + 12 + 16];
        writeData[0] = (byte) 0xA5;
        writeData[1] = (byte) 0x5A;
        writeData[2] = 0x37;
        writeData[3] = (byte) (0xC3);

        bytes[0] = writeData[0];
        bytes[1] = writeData[1];
        bytes[2] = writeData[2];
        bytes[3] = writeData[3];

        for (int i = 4; i < 8; i++) {
            writeData[i] = byteSize[i - 4];
            bytes[i] = writeData[i];
        }

        for (int i = 8; i < 12; i++) {
            writeData[i] = byteTime[i - 8];
            bytes[i] = writeData[i];
        }
        for (int i = 12; i < writeData.length - 8; i++) {
            writeData[i] = data[i - 12];
            bytes[i] = writeData[i];
        }
        for (int i = bytes.length - 16; i < bytes.length; i++) {
            bytes[i] = byteUid[i - (bytes.length - 16)];
        }

        //用用户密钥计算token
        byte[] bytesToken = getToken1(data, byteCmd);
        for(int i = writeData.length - 8; i < writeData.length - 4; i++){
            writeData[i] = bytesToken[i - (writeData.length - 8)];
        }

        // Each 8-character slice of the Md5Util string goes through AesUtil.parseHexStr2Byte and
        // byteArrayToInt. The four ints are added with Java's wrapping overflow (0x7FFFFFFF + 1
        // becomes 0x80000000), and the sum, written big-endian, fills the last four bytes.
        String md5Loc = Md5Util.getMD5String(bytes);
        int sum = 0;
        for(int i = 0; i < 4; i++){
            byte[] byteTmpByte = AesUtil.parseHexStr2Byte(md5Loc.substring(i * 8, i * 8 + 8));
            int intTmp = byteArrayToInt(byteTmpByte);
            sum += intTmp;
        }
        byte[] bytesMd5 = intToByteArray32(sum);
        for(int i = writeData.length - 4; i < writeData.length; i++){
            writeData[i] = bytesMd5[i - (writeData.length - 4)];
        }
        return writeData;
    }

    // 前4个字节按大端序转为int
    public static int byteArrayToInt(byte[] src) {
        // Reads exactly the first four bytes big-endian: {0x00, 0x00, 0x01, 0x02} → 258, and four
        // 0xFF bytes → -1. Further bytes are ignored, and fewer than four throw
        // ArrayIndexOutOfBoundsException.
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            ret <<= 8;
            ret |= src[i] & 0xFF;
        }
        return ret;
    }

    /**
     * 缩放位图
     */
    public static Bitmap getNewBitmap(Bitmap bm, int type) {
        //获取位图的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Type 1 scales uniformly so the height becomes 20 px. Any other type fits the image
        // inside 320×160 by taking the smaller ratio: 640×160 gives ratios 0.5 and 1.0, so zoom
        // 0.5 and 320×80. Smaller images get enlarged.
        float zoom;
        if (type == 1){
            zoom = 20 / (float)bm.getHeight(); //以高度为约束进行缩放
        }else{
            float scaleWidth = ((float) 320) / width;
            float scaleHeight =  ((float) 160) / height;
            if(scaleWidth > scaleHeight){
                zoom = scaleHeight;
            }else{
                zoom = scaleWidth;
            }
        }

        //创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        //缩放图片动作
        matrix.postScale(zoom, zoom);

        Bitmap scaleBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        Log.i("hb===========",scaleBitmap.getWidth() +"="+scaleBitmap.getHeight());
        return scaleBitmap;
    }

    /**
     * Bitmap转化成byte[]
     */
    public static byte[] Bitmap2Bytes(Bitmap b){
        // Tries JPEG quality 100, then 100, 95, … 5 until length / 1024 is at most 8, i.e. under
        // 9,216 bytes. If quality 5 is still larger, those bytes are returned.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 8) { // 循环判断如果压缩后图片是否大于8kb,大于继续压缩
            if (options <= 0) // 压到最低仍大于8kb时保留最后一次的结果
                break;
            baos.reset();// 重置baos
            b.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 5;// 每次都减少5
        }
        return baos.toByteArray();
    }

    /**
     * 按高度约80像素计算采样率，再进行质量压缩。
     *
     * @param bitmap
     *            位图
     * @param maxSize
     *            未使用
     * @return
     */
    public static Bitmap compressScale(Bitmap bitmap, int maxSize) {

        // Re-encodes the bitmap, reads only its height, then decodes with inSampleSize = height /
        // 80 before compressImage. Height 400 gives 5, which the decoder rounds down to the power
        // of two 4; heights under 160 give 0 or 1 and decode at full size.
        int zoom = 1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,改用PNG
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 以PNG格式存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode returns null and only fills outWidth and
        // outHeight.
        Bitmap bitmap1 = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;// 实际图片的宽
        // 计算采样率
        zoom = newOpts.outHeight / 80;

        isBm = new ByteArrayInputStream(baos.toByteArray());
        newOpts.inSampleSize = zoom;
        // 图片质量压缩
        bitmap1 = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap1);
    }

    // 图片质量压缩的方法
    public static Bitmap compressImage(Bitmap image) {
        // Encodes at quality 50, then 90, 80, … 0 while length / 1024 exceeds 2, and stops after
        // quality 0 regardless of size. The bitmap is decoded from the last bytes, so it keeps its
        // pixel size but carries the compression loss.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 先以50的质量压缩，把压缩后的数据存放到baos中
        int options = 90;
        while (baos.toByteArray().length / 1024 > 2) { // 循环判断如果压缩后图片是否大于2kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
            if (options < 0) // 质量为0仍大于2kb时停止
                break;
            Log.i("=========", String.valueOf(options));
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    /**
     * Overwrites /sdcard/ plus bitName with a PNG; since PNG is lossless, the 90 quality has no
     * effect. Failures are only printed, never reported to the caller.
     */
    public static void saveBitmap(Bitmap bitmap, String bitName) {
        Log.e("tool", "保存图片");
        File f = new File("/sdcard/", bitName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i("tool", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存照片到本地....
     */
    public static int saveImageToGallery(Bitmap bmp) {
        //保存位置... sd卡imagedata
        String saveAddress = Environment.getExternalStorageDirectory().getAbsolutePath();
        // File names have one-second resolution, so two saves within the same second write the
        // same file and the later one replaces the earlier.
        File appDir = new File(saveAddress, "imagedata");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        long millis = System.currentTimeMillis();//保存图片名称... 系统时间 当前
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");// 文件名不能含冒号
        String date = format.format(new Date(millis));
        String fileName = date + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            Log.i("hb","完成");
            // 2 means success and -1 failure; the finally block closes the stream before either
            // value reaches the caller.
            return 2;
        } catch (FileNotFoundException e) {
            Log.i("hb","异常1");
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            Log.i("hb","异常2");
            e.printStackTrace();
            return -1;
        }finally {
            try {
                if (fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                Log.i("hb","异常3");
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed MediaStore insert is only printed; the scan broadcast is still sent for the written
     * file.
     */
    public static void saveToSystemGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "vgmap");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Log.i("hb","完成");
        } catch (FileNotFoundException e) {
            Log.i("hb","异常5");
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 其次把文件插入到系统图库（保存失败时不插入）
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Returns just the 4-byte token. It hashes header, size, current seconds, byteTag and the
     * first 16 key bytes, byteTag.length + 28 bytes in all, then sums the four words of the
     * Md5Util string as getWriteData does. The time in the input makes the token change every
     * second.
     */
    public static byte[] getToken1(byte[] byteTag, byte[] byteUserKey){
        byte[] writeData = new byte[byteTag.length + 20];

        byte[] byteSize = intToByteArray32(byteTag.length + 12);
        int time = (int) (System.currentTimeMillis()/1000);
        byte[] byteTime = intToByteArray32(time);

        byte[] bytes = new byte[byteTag.length + 12 + 16];
        writeData[0] = (byte) 0xA5;
        writeData[1] = (byte) 0x5A;
        writeData[2] = 0x37;
        writeData[3] = (byte) (0xC3);

        bytes[0] = writeData[0];
        bytes[1] = writeData[1];
        bytes[2] = writeData[2];
        bytes[3] = writeData[3];

        for (int i = 4; i < 8; i++) {
            writeData[i] = byteSize[i - 4];
            bytes[i] = writeData[i];
        }

        for (int i = 8; i < 12; i++) {
            writeData[i] = byteTime[i - 8];
            bytes[i] = writeData[i];
        }
        for (int i = 12; i < writeData.length - 8; i++) {
            writeData[i] = byteTag[i - 12];
            bytes[i] = writeData[i];
        }
        for (int i = bytes.length - 16; i < bytes.length; i++) {
            bytes[i] = byteUserKey[i - (bytes.length - 16)];
        }

        String md5Loc = Md5Util.getMD5String(bytes);
        int sum = 0;
        for(int i = 0; i < 4; i++){
            byte[] byteTmpByte = AesUtil.parseHexStr2Byte(md5Loc.substring(i * 8, i * 8 + 8));
            int intTmp = byteArrayToInt(byteTmpByte);
            sum += intTmp;
        }
        byte[] byteSum = intToByteArray32(sum);
        return byteSum;
    }
}
