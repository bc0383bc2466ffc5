package com.example.bletohud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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

/** The same Sender calls on a HUD that reports an older protocol (V000Builder). */
@RunWith(RobolectricTestRunner.class)
public class OlderHudTest extends HudTestBase {

    private Sender sender;

    @Before
    public void connectOlderHud() throws IOException {
        connect("MD:X1,HW:H2,SW:S3,PRC:1.6.0");
        sender = chat.getSender();
    }

    private HudStandIn.Frame oldFrame(int command) {
        HudStandIn.Frame f = frame(command, 1);
        assertTrue(f.old);
        return f;
    }

    @Test
    public void commandsArriveInOldFraming() {
        assertTrue(sender.sendNavigationInformationWithDirectionNoThread(1, 250, "Main Street", "Next Road", 3725, 12000, 60));
        ByteBuffer b = ByteBuffer.wrap(oldFrame(0x00).body);
        assertEquals(1, b.get());
        assertEquals(250, b.getInt());
        assertEquals("Next Road", new String(Arrays.copyOfRange(b.array(), 5, 14)));
        assertEquals("Main Street", new String(Arrays.copyOfRange(b.array(), 85, 96)));
        b.position(165);
        assertEquals(1, b.getShort());
        assertEquals(2, b.get());
        assertEquals(5, b.get());
        assertEquals(12000, b.getInt());
        assertEquals(60, b.getShort());

        assertTrue(sender.sendText("abc", 0, 0, 0, null));
        assertEquals("abc", new String(Arrays.copyOfRange(oldFrame(0x06).body, 9, 12)));

        assertTrue(sender.sendImg(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertArrayEquals(new byte[]{0, 80, 0, 0, (byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(oldFrame(0x08).body, 6));
        assertTrue(sender.clearImg());
        assertArrayEquals(new byte[5], oldFrame(0x09).body);

        assertTrue(sender.sendPhoneWithName(5, "12345", ""));
        byte[] call = oldFrame(0x0C).body;
        assertEquals(65, call.length);
        assertEquals("\u000512345", new String(call, 0, 6));

        // this builder takes the speed limit second and the distance third
        assertTrue(sender.sendOneCameraInformation(2, 60, 300));
        assertArrayEquals(new byte[]{2, 0x01, 0x2C, 60}, oldFrame(0x01).body);

        assertTrue(sender.sentHeart());
        assertArrayEquals(new byte[]{0}, oldFrame(0x02).body);

        assertTrue(sender.sendTime());
        ByteBuffer time = ByteBuffer.wrap(oldFrame(0x05).body);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), time.getShort());

        // Entity-based frames go out in the new framing
        assertTrue(sender.cancelShowRoadImage());
        HudStandIn.Frame cancel = frame(0x04, 1);
        assertFalse(cancel.old);
        assertArrayEquals(new byte[]{0}, cancel.body);
    }

    @Test
    public void unsupportedCommandsReturnFalseAndSendNothing() {
        assertFalse(sender.setHudState(2, 9, null));
        assertFalse(sender.sendLightAdjust(5));
        assertTrue(sender.sentHeart());
        frame(0x02, 1);
        assertEquals(0, count(0x13));
        assertEquals(0, count(0x11));
    }
}
