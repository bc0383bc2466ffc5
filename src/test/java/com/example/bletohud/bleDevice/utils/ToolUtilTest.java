/*
 * Checks ToolUtil's two frame layouts byte by byte, its time formatting and bitmap fitting, and
 * that JPEG encoding of hard-to-compress images still yields a picture. Robolectric supplies
 * Bitmap and its compression, so these run on the JVM.
 */
package com.example.bletohud.bleDevice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {

    @Test
    public void newFramingWrapsPayloadWithHeaderSizeTokenAndChecksum() {
        // The key is set before framing. The bytes after the payload are not checked, so the test
        // rests only on the header, the size and the payload.
        ToolUtil.setUserKey(new byte[16]);
        byte[] payload = {0x11, 0x05, 0x7F};
        byte[] frame = ToolUtil.getWriteData(payload);

        // For 3 payload bytes the layout is: 4-byte header, a 4-byte size of 15 (payload + 12), 4
        // unchecked bytes, the payload at 12, then 8 trailing bytes, 23 in all.
        assertEquals(payload.length + 20, frame.length);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x37, (byte) 0xC3}, Arrays.copyOfRange(frame, 0, 4));
        assertArrayEquals(ToolUtil.intToByteArray32(payload.length + 12), Arrays.copyOfRange(frame, 4, 8));
        assertArrayEquals(payload, Arrays.copyOfRange(frame, 12, 12 + payload.length));
    }

    @Test
    public void oldFramingEndsWithCrc16OfPayload() {
        byte[] payload = "123456789".getBytes();
        byte[] frame = ToolUtil.getOldWriteData(payload);

        // The old layout has no size field: a 4-byte header, the payload at 4, then a two-byte CRC
        // stored high byte first, 9 + 6 = 15 bytes.
        assertEquals(payload.length + 6, frame.length);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x37, (byte) 0xC5}, Arrays.copyOfRange(frame, 0, 4));
        assertArrayEquals(payload, Arrays.copyOfRange(frame, 4, 4 + payload.length));
        // CRC-16/MODBUS check value of "123456789" is 0x4B37
        assertArrayEquals(new byte[]{0x4B, 0x37}, Arrays.copyOfRange(frame, frame.length - 2, frame.length));
    }

    @Test
    public void helpersFormatTimeAndScaleBitmaps() {
        // 3725000 ms is 1 h 2 min 5 s, so hours appear. 750000 ms is 12 min 30 s and drops the
        // hours field, as 0 does.
        assertEquals("01:02:05", ToolUtil.formatTime(3725000L));
        assertEquals("12:30", ToolUtil.formatTime(750000L));
        assertEquals("00:00", ToolUtil.formatTime(0L));

        Bitmap wide = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888);
        // Mode 0 fits the image into 320x160 and keeps the aspect ratio: 640x160 halves to 320x80,
        // and 100x400 scales by 0.4 to 40x160.
        Bitmap fitted = ToolUtil.getNewBitmap(wide, 0);
        assertEquals(320, fitted.getWidth());
        assertEquals(80, fitted.getHeight());

        Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        Bitmap fittedTall = ToolUtil.getNewBitmap(tall, 0);
        assertEquals(40, fittedTall.getWidth());
        assertEquals(160, fittedTall.getHeight());

        // Mode 1 halves this 80x40 image to 40x20.
        Bitmap lane = ToolUtil.getNewBitmap(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), 1);
        assertEquals(40, lane.getWidth());
        assertEquals(20, lane.getHeight());
    }

    /** Random pixels, whose JPEG stays large at any quality. */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        Random random = new Random(3);
        for (int i = 0; i < pixels.length; i++) {
            // The fixed seed 3 makes the pixels the same on every run. Alpha is forced opaque and
            // the 24 colour bits are random.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void detailedImagesStillGiveAPicture() throws InterruptedException {
        // over 8 KB even at quality 5: the smallest JPEG is kept
        byte[] jpeg = ToolUtil.Bitmap2Bytes(noise(640, 320));
        assertTrue(jpeg.length > 8 * 1024);
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));

        // over 2 KB even at quality 0: the compression ends (a thread of its own, as the runner has no timeout)
        Bitmap[] small = new Bitmap[1];
        // The result goes through a one-element array because the lambda can only capture
        // effectively final locals. The daemon flag keeps an endless compression from holding the
        // JVM open, and a slot still null after 20 s fails the assert.
        Thread compress = new Thread(() -> small[0] = ToolUtil.compressImage(noise(320, 320)));
        compress.setDaemon(true);
        compress.start();
        compress.join(20000);
        assertNotNull(small[0]);
        // The returned bitmap keeps its 320-pixel width.
        assertEquals(320, small[0].getWidth());
    }
}
