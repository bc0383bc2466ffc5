/*
 * Checks each query and setting round trip on a 2.2.1 HUD. Every test starts connected through
 * HudTestBase, sends a set command or query, then waits for the dataListener callback text or
 * reads the frame the HUD received. Values written with a set command are read back through the
 * matching query.
 */
package com.example.bletohud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each query through Geter (and sendDiyData) on a 2.2.1 HUD, answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest extends HudTestBase {

    @Before
    public void connectHud() throws IOException {
        connect(HUD_221);
    }

    @Test
    public void brightnessAndSpeedRatio() {
        assertTrue(chat.getGeter().getLightLevel(dataListener));
        // 3 is the level this HUD starts with; after sendLightAdjust(5), the next query reads 5.
        await(() -> events.contains("light:3"));
        assertTrue(chat.getSender().sendLightAdjust(5));
        assertTrue(chat.getGeter().getLightLevel(dataListener));
        await(() -> events.contains("light:5"));

        // The speed ratio follows the same pattern: set 9, then query it back.
        assertTrue(chat.getSender().setSpeedAdj(9));
        assertTrue(chat.getGeter().getSpeedRate(dataListener));
        await(() -> events.contains("speed:9"));
    }

    @Test
    public void tyrePressure() {
        // Sensor id 0x01020304 comes back as 16909060 in decimal.
        hud.addTyre(0, 0x01020304, 230, 25, 90);
        hud.addTyre(1, 7, 240, 26, 80);
        // Argument 1 yields only the tyre at position 0, and argument 0 yields both, as the two
        // waits show.
        assertTrue(chat.getGeter().getTPMSInfo(1, dataListener));
        await(() -> events.contains("tpms:0/16909060/230/25/90;"));
        assertTrue(chat.getGeter().getTPMSInfo(0, dataListener));
        await(() -> events.contains("tpms:0/16909060/230/25/90;1/7/240/26/80;"));
    }

    @Test
    public void obd() {
        hud.setObdValue("0C", new byte[]{0x1A, (byte) 0xF8});
        assertTrue(chat.getGeter().getOBDInfo(1, "0C", dataListener));
        // type 01, pid "0C", value 1AF8
        await(() -> events.stream().anyMatch(e -> e.startsWith("obd:") && e.contains("0B0130431AF8")));
    }

    @Test
    public void electronicPlate() {
        assertTrue(chat.getSender().setPhoneNum(5, "AB123", 1, 2, 3, 4, 6));
        // The body is the leading 5, then "AB123" padded with zeros to 12 bytes, then 1, 2, 3, 4,
        // 6: 18 bytes in all.
        assertArrayEquals(new byte[]{5, 'A', 'B', '1', '2', '3', 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 6},
                frame(0x5B, 1).body);
        assertTrue(chat.getGeter().getPhoneNum(0, dataListener));
        // 0x5A answer: time 05, "AB123" in 12 bytes, then the five single bytes
        await(() -> events.stream().anyMatch(e -> e.startsWith("phone:")
                && e.contains("5A05414231323300000000000000010203040600000000")));
    }

    @Test
    public void hudState() {
        assertTrue(chat.getSender().setHudState(2, 9, null));
        // The body is index 2, length 1, value 9.
        assertArrayEquals(new byte[]{2, 1, 9}, frame(0x13, 1).body);
        assertTrue(chat.getSender().showHudState(2, dataListener));
        // asked index 02, then length 01 and value 09 as 0x13 set them
        await(() -> events.stream().anyMatch(e -> e.startsWith("state:") && e.contains("53020109")));
    }

    @Test
    public void diyDataReply() {
        assertTrue(chat.getSender().sendDiyData("hello", dataListener));
        // The success text reaches onGetDiyData only after the HUD answers the custom data.
        await(() -> events.contains("diy:发送自定义数据成功"));
    }
}
