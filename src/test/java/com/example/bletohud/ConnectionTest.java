/*
 * Drives the shared BluetoothChatService against a HudStandIn over Robolectric's Bluetooth
 * shadows. It checks the connect handshake and protocol choice, the failure paths, pairing,
 * stopping, firmware-info decoding, the receive loop's framing rules and a chunked firmware
 * update. Each test uses HudTestBase to connect and reads listener callbacks as text in events. It
 * waits on them with await, which also runs the main looper where those callbacks land.
 */
package com.example.bletohud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;

import com.example.bletohud.bleDevice.BleDevice;
import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.BuildByteMethod;
import com.example.bletohud.bleDevice.Update;
import com.example.bletohud.bleDevice.byteBuilder.V000Builder;
import com.example.bletohud.bleDevice.byteBuilder.V221Builder;
import com.example.bletohud.stub.HudStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Connecting, disconnecting, the HUD info, the firmware update and the receive loop. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends HudTestBase {

    @Test
    public void connectHandshakesAndPicksV221ForProtocol221() throws IOException {
        // Captured before connect to show that the connect replaces the builder, not reusing the
        // one the shared service held from an earlier test.
        BuildByteMethod before = chat.getSender().getDataBuilder();
        connect(HUD_221);
        // Only the first three callbacks are checked, in order: connecting, success, then the
        // device name and address.
        assertEquals(Arrays.asList("connecting", "success", "device:HUD,00:11:22:33:44:55"),
                connectEvents.subList(0, 3));
        assertNotSame(before, chat.getSender().getDataBuilder());
        assertTrue(chat.getSender().getDataBuilder() instanceof V221Builder);
        // prc is static, so it holds the PRC field of the latest connect.
        assertEquals("2.2.1", BluetoothChatService.prc);
    }

    @Test
    public void olderProtocolPicksV000Builder() throws IOException {
        // PRC 1.6.0 selects V000Builder, and the HUD-info reply is still decoded with all four
        // fields.
        connect("MD:X1,HW:H2,SW:S3,PRC:1.6.0");
        assertTrue(chat.getSender().getDataBuilder() instanceof V000Builder);
        assertTrue(chat.getGeter().getHUDInfo(dataListener));
        await(() -> events.contains("firmware:X1,H2,S3,1.6.0"));
    }

    @Test
    public void notConnectedAdapterOffOrFailingSocketGiveFalseOrFailure() throws IOException {
        // There is no connection yet, so the query is refused and returns false.
        assertFalse(chat.getGeter().getLightLevel(dataListener));

        // With the adapter off, connect returns false at once; the adapter is switched back on for
        // the next step.
        shadowOf(adapter).setEnabled(false);
        assertFalse(chat.connect(device, connectListener));
        shadowOf(adapter).setEnabled(true);

        // Robolectric's one socket fails its connect once closed
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // connect still returns true because it only starts the attempt. The failure arrives later
        // through onConnectFailed, and the state ends as disconnected.
        assertTrue(chat.connect(device, connectListener));
        await(() -> events.contains("failed:连接断开"));
        assertEquals(BluetoothChatService.STATE_DISCONNECTED, chat.getState());
    }

    @Test
    public void systemCanCreateTheIntentService() {
        // Only checks that the system can create and destroy the service without throwing.
        Robolectric.buildService(DjIntentService.class).create().destroy();
    }

    @Test
    public void pairAndUnpair() {
        // Lets the shadow's bonding succeed, so pairing ends in BOND_BONDED.
        shadowOf(device).setCreatedBond(true);
        assertTrue(chat.bundBeforeConn(true, new BleDevice(device)));
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        // false removes the bond, leaving BOND_NONE.
        assertTrue(chat.bundBeforeConn(false, new BleDevice(device)));
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
    }

    @Test
    public void stopDisconnects() throws IOException {
        connect(HUD_221);
        chat.stop();
        await(() -> events.contains("failed:连接断开"));
        assertEquals(BluetoothChatService.STATE_DISCONNECTED, chat.getState());
        // After stop the heartbeat is refused and returns false.
        assertFalse(chat.getSender().sentHeart());
    }

    @Test
    public void stopWithSendsPendingKeepsTheSendingThread() throws IOException {
        connect(HUD_221);
        Bitmap picture = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            // Three images are queued so that sends are still pending when stop is called.
            assertTrue(chat.getSender().sendImg(picture));
        }
        chat.stop();
        await(() -> chat.getState() == BluetoothChatService.STATE_DISCONNECTED);
        // the sending thread still runs what is posted after the pending sends
        AtomicBoolean ran = new AtomicBoolean();
        // Reads the private dataHandler to post a runnable behind the pending sends. Its running
        // proves stop leaves that handler's thread alive.
        ReflectionHelpers.<Handler>getField(chat, "dataHandler").post(() -> ran.set(true));
        await(ran::get);
    }

    @Test
    public void hudInfoIsDecoded() throws IOException {
        connect(HUD_221);
        assertTrue(chat.getGeter().getHUDInfo(dataListener));
        await(() -> events.contains("firmware:X1,H2,S3,2.2.1"));
    }

    @Test
    public void malformedHudInfoFails() throws IOException {
        // The line lacks SW and PRC. The connect still completes, but the HUD-info query ends in
        // onGetFirmwareInfoFailed.
        connect("MD:X1,HW:H2");
        assertTrue(chat.getGeter().getHUDInfo(dataListener));
        await(() -> events.contains("firmwareFailed"));
    }

    @Test
    public void receiveLoopReportsUnknownDataAndSkipsBadInput() throws IOException, InterruptedException {
        connect(HUD_221);
        // a reply with an unknown code reaches the listener of the last query
        hud.push(HudStandIn.frame(0x77, new byte[]{1, 2, (byte) 0xAB}));
        // The body bytes 01 02 AB reach unKnowData as uppercase hex with no separators.
        await(() -> events.contains("unknown:0102AB"));

        // lengths under 13 and over 1024 are dropped; stray bytes are skipped; a split reply is joined
        byte[] tooShort = Arrays.copyOf(HudStandIn.frame(0x77, new byte[0]), 8);
        // Keeps only the 8-byte header and sets its length byte to 12, one below the minimum of
        // 13.
        tooShort[7] = 12;
        byte[] tooLong = Arrays.copyOf(tooShort, 8);
        // Length bytes 0x04 0x01 read as 0x0401 = 1025, one past the 1024 limit.
        tooLong[6] = 0x04;
        tooLong[7] = 0x01;
        hud.push(tooShort);
        // A valid frame pushed right after the dropped header must still be found, which yields
        // unknown:01.
        hud.push(HudStandIn.frame(0x77, new byte[]{1}));
        hud.push(tooLong);
        hud.push(new byte[]{0x01, 0x5A, 0x37});
        byte[] split = HudStandIn.frame(0x77, new byte[]{2});
        // The first 10 bytes go alone and the rest follow after a pause, so the reader must join
        // two reads into one frame.
        hud.push(Arrays.copyOf(split, 10));
        Thread.sleep(50);
        hud.push(Arrays.copyOfRange(split, 10, split.length));
        await(() -> events.contains("unknown:02"));
        // The frame with body 01 survived the dropped and stray input around it.
        assertTrue(events.contains("unknown:01"));
    }

    @Test
    public void firmwareUpdateSendsEveryChunkInOrder() throws IOException {
        connect(HUD_221);
        // 1024 + 2*4096 + 500 = 9716 bytes. After the skipped first 1024 bytes, 8692 remain, which
        // the count below expects in three 0xF0 frames.
        byte[] file = new byte[1024 + 2 * 4096 + 500];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(file);
        Update.getInstance(RuntimeEnvironment.getApplication()).UpdateOtaDataByLocal(firmwareFile(file), dataListener);
        // Progress reaching 1.0 is taken as the end of the update.
        await(() -> events.contains("progress:1.0"));

        // the first 1024-byte block is skipped, and the file ends where its bytes end
        byte[] expected = Arrays.copyOfRange(file, 1024, file.length);
        assertArrayEquals(expected, hud.firmware());
        assertEquals(3, count(0xF0));

        // another file is read anew, not the first one sent again
        byte[] second = new byte[1024 + 4096 + 100];
        new Random(8).nextBytes(second);
        events.clear();
        Update.getInstance(RuntimeEnvironment.getApplication()).UpdateOtaDataByLocal(firmwareFile(second), dataListener);
        await(() -> events.contains("progress:1.0"));
        // The 5220-byte second file, minus its skipped 1024 bytes, leaves 4196 bytes. The HUD's
        // firmware must hold them right after the first file's 8692.
        byte[] both = Arrays.copyOf(expected, expected.length + 4196);
        System.arraycopy(second, 1024, both, expected.length, 4196);
        assertArrayEquals(both, hud.firmware());
    }

    private static String firmwareFile(byte[] bytes) throws IOException {
        // Writes the bytes to a new temp file and closes it before returning the path, so all
        // bytes are written before the update reads the file.
        File path = File.createTempFile("firmware", ".bin");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
        return path.getPath();
    }
}
