/*
 * Drives each Sender command against a HUD that HudTestBase connects with HUD_221, then checks the
 * frame bodies the HUD recorded. It reads those bodies with ByteBuffer, which uses its default
 * big-endian order. connectHud runs before every test, so sender always comes from the chat of
 * that test's connect call. Fields are read in the order the command writes them, so one wrong
 * width shifts every later read. The helpers build blank bitmaps, read counted text, check JPEG
 * markers and count navigation frames.
 */
package com.example.bletohud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.bletohud.bleDevice.CamerasInfo;
import com.example.bletohud.bleDevice.Sender;
import com.example.bletohud.stub.HudStandIn;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The commands of Sender on a 2.2.1 HUD, checked by what the HUD received. */
@RunWith(RobolectricTestRunner.class)
public class SenderTest extends HudTestBase {

    private Sender sender;

    @Before
    public void connectHud() throws IOException {
        connect(HUD_221);
        sender = chat.getSender();
    }

    /**
     * Only the size of this blank ARGB_8888 bitmap matters to the commands under test.
     */
    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads exactly length bytes as text. Callers pass a length they have just read from the body,
     * so the buffer position ends past the string.
     */
    private static String text(ByteBuffer b, int length) {
        byte[] bytes = new byte[length];
        b.get(bytes);
        return new String(bytes);
    }

    /**
     * Checks the JPEG start marker FFD8 in the first two bytes and the end marker FFD9 in the last
     * two, which shows a whole encoded image sits there.
     */
    private static void assertJpeg(byte[] image) {
        assertEquals(0xFFD8, ((image[0] & 0xFF) << 8) | (image[1] & 0xFF));
        assertEquals(0xFFD9, ((image[image.length - 2] & 0xFF) << 8) | (image[image.length - 1] & 0xFF));
    }

    /**
     * Counts 0x00 frames whose body, read as text, contains road. The test uses it to see how
     * often one set of navigation fields has gone out.
     */
    private int navigationFramesWith(String road) {
        int n = 0;
        for (HudStandIn.Frame f : hud.received()) {
            if (f.command == 0x00 && new String(f.body).contains(road)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void navigationIsResentUntilIdFF() throws InterruptedException {
        // The body starts with the direction byte and the 4-byte distance, then the two names,
        // each with a one-byte length. The fourth argument comes before the third.
        assertTrue(sender.sendNavigationInformationWithDirection(1, 250, "Main Street", "Next Road", 3725, 12000, 60));
        ByteBuffer b = ByteBuffer.wrap(frame(0x00, 1).body);
        assertEquals(1, b.get());
        assertEquals(250, b.getInt());
        assertEquals("Next Road", text(b, b.get()));
        assertEquals("Main Street", text(b, b.get()));
        // 3725 s splits into 1 h, 2 min and 5 s (3600 + 120 + 5), sent as a short and two bytes.
        // The 4-byte 12000 and the 2-byte 60 follow.
        assertEquals(1, b.getShort());
        assertEquals(2, b.get());
        assertEquals(5, b.get());
        assertEquals(12000, b.getInt());
        assertEquals(60, b.getShort());

        // the loop re-sends the latest fields
        assertTrue(sender.sendNavigationInformationWithDirection(2, 100, "Main Street", "Last Road", 60, 5000, 30));
        // One frame could be the direct send alone, so waiting for two shows that a re-send
        // happened.
        await(() -> navigationFramesWith("Last Road") >= 2);

        // ended and started again at once: each start has its loop, and no ended loop runs on
        for (int i = 0; i < 50; i++) {
            assertTrue(sender.sendNavigationInformationWithDirection(0xFF, 0, "", "End", 0, 0, 0));
            assertTrue(sender.sendNavigationInformationWithDirection(2, 100, "Main Street", "Road " + i, 60, 5000, 30));
        }
        await(() -> navigationFramesWith("Road 49") >= 2);
        int started = navigationFramesWith("Road 49");
        // A loop re-sends the latest fields, so any ended loop still running would also send Road
        // 49 and push the count past 3 within 7.6 s.
        Thread.sleep(7600);
        // one loop re-sends about twice in two periods
        int resent = navigationFramesWith("Road 49") - started;
        assertTrue(resent >= 1 && resent <= 3);

        assertTrue(sender.sendNavigationInformationWithDirection(0xFF, 0, "", "End", 0, 0, 0));
        // The heartbeat goes out after the end command. Once its frame has arrived the end has
        // too, so the quiet period measured below starts after the loop was stopped.
        assertTrue(sender.sentHeart());
        frame(0x02, 1);
        Thread.sleep(500);
        // Counts after a 500 ms settle, then requires that no 0x00 frame is added in the next 4.5
        // s.
        int sent = count(0x00);
        Thread.sleep(4500);
        assertEquals(sent, count(0x00));
    }

    @Test
    public void customNavigationHoldAndRoute() {
        // A 50x49 image is refused with false and nothing is expected to be sent for it. 40x40 is
        // accepted.
        assertFalse(sender.sendCustomNavigationInformationWithDirection(1, bitmap(50, 49), 500, "Main", "Next", 3725, 80, 2));
        assertTrue(sender.sendCustomNavigationInformationWithDirection(1, bitmap(40, 40), 500, "Main", "Next", 3725, 80, 2));
        // Unlike 0x00, the image and both names carry 4-byte lengths here. 3725 s again splits
        // into 1, 2 and 5.
        ByteBuffer b = ByteBuffer.wrap(frame(0x40, 1).body);
        assertEquals(1, b.get());
        byte[] image = new byte[b.getInt()];
        b.get(image);
        assertJpeg(image);
        assertEquals(500, b.getInt());
        assertEquals("Next", text(b, b.getInt()));
        assertEquals("Main", text(b, b.getInt()));
        assertEquals(1, b.getShort());
        assertEquals(2, b.get());
        assertEquals(5, b.get());
        assertEquals(80, b.getInt());
        assertEquals(2, b.getShort());
        // Nothing follows the final short, so the body length is exact.
        assertFalse(b.hasRemaining());

        assertTrue(sender.sendNavigationHold());
        assertArrayEquals(new byte[]{0, 0}, frame(0x42, 1).body);

        assertTrue(sender.sendRouteResult(bitmap(40, 40), 1, 0, "Ring Road", 300, 900, 7, 59.9f));
        b = ByteBuffer.wrap(frame(0x12, 1).body);
        image = new byte[b.getInt()];
        b.get(image);
        assertJpeg(image);
        assertEquals(1, b.get());
        // The name goes out with a trailing NUL that its one-byte length counts, so Ring Road has
        // length 10.
        assertEquals("Ring Road\0", text(b, b.get()));
        assertEquals(300, b.getShort());
        assertEquals(900, b.getInt());
        assertEquals(7, b.get());
        // 59.9f arrives as 59, so the fraction is cut, not rounded.
        assertEquals(59, b.getShort());
    }

    @Test
    public void laneImageAndItsCancels() {
        assertTrue(sender.sendRoadImageWithPositionX(10, 20, bitmap(40, 40), false));
        ByteBuffer b = ByteBuffer.wrap(frame(0x03, 1).body);
        // x and y are two-byte shorts. The JPEG fills the rest of the body from byte 4 with no
        // length before it.
        assertEquals(10, b.getShort());
        assertEquals(20, b.getShort());
        assertJpeg(Arrays.copyOfRange(b.array(), 4, b.limit()));

        assertTrue(sender.sendCancleRoadImageWithPositionX());
        // Both cancel calls use command 0x04 and differ only in the body: four zero bytes, then
        // one. frame(0x04, 2) reads the second.
        assertArrayEquals(new byte[]{0, 0, 0, 0}, frame(0x04, 1).body);
        assertTrue(sender.cancelShowRoadImage());
        assertArrayEquals(new byte[]{0}, frame(0x04, 2).body);
    }

    @Test
    public void cameras() {
        assertTrue(sender.sendOneCameraInformation(2, 300, 60));
        HudStandIn.Frame one = frame(0x01, 1);
        // A single camera goes out in the old framing and a list in the new one. Each camera is a
        // type byte, a two-byte distance and a speed byte: 300 is 0x012C, 500 is 0x01F4 and 200 is
        // 0x00C8.
        assertTrue(one.old);
        assertArrayEquals(new byte[]{2, 0x01, 0x2C, 60}, one.body);

        assertTrue(sender.sendListCameraInformation(new CamerasInfo[]{new CamerasInfo(1, 500, 80), new CamerasInfo(3, 200, 40)}));
        HudStandIn.Frame list = frame(0x01, 2);
        assertFalse(list.old);
        assertArrayEquals(new byte[]{1, 0x01, (byte) 0xF4, 80, 3, 0, (byte) 0xC8, 40}, list.body);

        // Here 50x49 is refused but 49x49 is accepted. The icon carries a 4-byte length and ends
        // the body.
        assertFalse(sender.sendCustomeCameraInformationWithType(4, 150, 70, bitmap(50, 49)));
        assertTrue(sender.sendCustomeCameraInformationWithType(4, 150, 70, bitmap(49, 49)));
        ByteBuffer b = ByteBuffer.wrap(frame(0x41, 1).body);
        assertEquals(4, b.get());
        assertEquals(150, b.getShort());
        assertEquals(70, b.get());
        byte[] icon = new byte[b.getInt()];
        b.get(icon);
        assertJpeg(icon);
        assertFalse(b.hasRemaining());
    }

    @Test
    public void textCancelAndClear() {
        assertTrue(sender.sendText("abc", 200, 90, 2, null));
        ByteBuffer b = ByteBuffer.wrap(frame(0x06, 1).body);
        assertEquals(200, b.getShort());
        assertEquals(90, b.getShort());
        assertEquals(3, b.get());
        // With null as the last argument, the body still carries the int 0x00FF0000 before the
        // NUL-ended text that fills the rest.
        assertEquals(0x00FF0000, b.getInt());
        assertEquals("abc\0", text(b, b.remaining()));

        assertTrue(sender.cancelShowText());
        // Only the arrival of a 0x07 frame is checked, not its body.
        frame(0x07, 1);
        assertTrue(sender.clearText());
        assertArrayEquals(new byte[]{0, 0}, frame(0x47, 1).body);
    }

    @Test
    public void pictureCentredAndClear() {
        assertTrue(sender.sendImg(bitmap(100, 100)));
        ByteBuffer b = ByteBuffer.wrap(frame(0x08, 1).body);
        // scaled to 160x160 and centred on 320x160
        assertEquals(80, b.getShort());
        assertEquals(0, b.getShort());
        assertJpeg(Arrays.copyOfRange(b.array(), 4, b.limit()));

        assertTrue(sender.clearImg());
        assertArrayEquals(new byte[5], frame(0x09, 1).body);
    }

    @Test
    public void incomingCallShowsNameOrNumber() {
        assertTrue(sender.sendPhoneWithName(5, "12345", "Bob"));
        // The 4-byte number 5 comes first, then the name with a NUL. With an empty name, the
        // number string takes its place.
        assertArrayEquals(new byte[]{0, 0, 0, 5, 'B', 'o', 'b', 0}, frame(0x0C, 1).body);
        assertTrue(sender.sendPhoneWithName(5, "12345", ""));
        assertArrayEquals(new byte[]{0, 0, 0, 5, '1', '2', '3', '4', '5', 0}, frame(0x0C, 2).body);
    }

    @Test
    public void pages() {
        assertTrue(sender.nextPage(1));
        assertArrayEquals(new byte[]{1}, frame(0x14, 1).body);
        assertTrue(sender.selectPage("abc"));
        // The length byte 4 counts the NUL after abc.
        assertArrayEquals(new byte[]{4, 'a', 'b', 'c', 0}, frame(0x15, 1).body);
    }

    @Test
    public void timeSync() {
        assertTrue(sender.sendTime());
        ByteBuffer b = ByteBuffer.wrap(frame(0x05, 1).body);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), b.getShort());
        // Calendar.MONTH counts from 0, so the month byte is compared with one added.
        assertEquals(today.get(Calendar.MONTH) + 1, b.get());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), b.get());
    }

    @Test
    public void heartbeatAndBluetoothPower() {
        assertTrue(sender.sentHeart());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF}, frame(0x02, 1).body);
        assertTrue(sender.setBTPowerWithState(1));
        assertArrayEquals(new byte[]{1}, frame(0xE0, 1).body);
    }

    @Test
    public void customData() {
        assertTrue(sender.sendCustomData("x=1"));
        // The string goes out as its bare bytes, with no length and no NUL.
        assertEquals("x=1", new String(frame(0xEE, 1).body));
    }
}
