package com.example.bletohud.bleDevice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {

    @Test
    public void newFramingWrapsPayloadWithHeaderSizeTokenAndChecksum() {
        ToolUtil.setUserKey(new byte[16]);
        byte[] payload = {0x11, 0x05, 0x7F};
        byte[] frame = ToolUtil.getWriteData(payload);

        assertEquals(payload.length + 20, frame.length);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x37, (byte) 0xC3}, Arrays.copyOfRange(frame, 0, 4));
        assertArrayEquals(ToolUtil.intToByteArray32(payload.length + 12), Arrays.copyOfRange(frame, 4, 8));
        assertArrayEquals(payload, Arrays.copyOfRange(frame, 12, 12 + payload.length));
    }

    @Test
    public void oldFramingEndsWithCrc16OfPayload() {
        byte[] payload = "123456789".getBytes();
        byte[] frame = ToolUtil.getOldWriteData(payload);

        assertEquals(payload.length + 6, frame.length);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x37, (byte) 0xC5}, Arrays.copyOfRange(frame, 0, 4));
        assertArrayEquals(payload, Arrays.copyOfRange(frame, 4, 4 + payload.length));
        // CRC-16/MODBUS check value of "123456789" is 0x4B37
        assertArrayEquals(new byte[]{0x4B, 0x37}, Arrays.copyOfRange(frame, frame.length - 2, frame.length));
    }

    @Test
    public void helpersFormatTimeAndScaleBitmaps() {
        assertEquals("01:02:05", ToolUtil.formatTime(3725000L));
        assertEquals("12:30", ToolUtil.formatTime(750000L));
        assertEquals("00:00", ToolUtil.formatTime(0L));

        Bitmap wide = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888);
        Bitmap fitted = ToolUtil.getNewBitmap(wide, 0);
        assertEquals(320, fitted.getWidth());
        assertEquals(80, fitted.getHeight());

        Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        Bitmap fittedTall = ToolUtil.getNewBitmap(tall, 0);
        assertEquals(40, fittedTall.getWidth());
        assertEquals(160, fittedTall.getHeight());

        Bitmap lane = ToolUtil.getNewBitmap(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), 1);
        assertEquals(40, lane.getWidth());
        assertEquals(20, lane.getHeight());
    }
}
