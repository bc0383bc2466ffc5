/*
 * Base class for the HUD tests. Before each test it grants the connect permission, sets the user
 * key, takes the shared BluetoothChatService and prepares its adapter and a named device. After
 * each test it stops the service and waits for the disconnected state. Subclasses call connect to
 * bring up a HudStandIn and finish the handshake. They then check events, which both listeners
 * fill with one text line per callback, and the HUD's received frames through frame and count.
 * await is the only wait; it polls a condition while running the main looper.
 */
package com.example.bletohud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.listener.OnAbsConnectListener;
import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;
import com.example.bletohud.bleDevice.utils.ToolUtil;
import com.example.bletohud.stub.HudStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sets up a paired HUD stand-in and connects to it as an app does; records every listener
 * callback as a line of text.
 */
public abstract class HudTestBase {

    /**
     * The firmware line with PRC 2.2.1, which selects V221Builder.
     */
    protected static final String HUD_221 = "MD:X1,HW:H2,SW:S3,PRC:2.2.1";

    /**
     * connect clears it after the handshake, so each test sees only the callbacks that follow.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    protected BluetoothChatService chat;
    protected BluetoothAdapter adapter;
    protected BluetoothDevice device;
    protected HudStandIn hud;
    /** The callbacks of the connect itself. */
    protected List<String> connectEvents;

    /**
     * Each callback appends a fixed prefix, so tests match connect steps by exact strings such as
     * device:HUD,00:11:22:33:44:55.
     */
    protected final OnAbsConnectListener connectListener = new OnAbsConnectListener() {
        @Override
        public void onConnectSuccess(String address) {
            events.add("success");
        }

        @Override
        public void onConnectting(String address) {
            events.add("connecting");
        }

        @Override
        public void onConnectFailed(String address) {
            // Records the string it is given, so a failure reads as failed: followed by that text.
            events.add("failed:" + address);
        }

        @Override
        public void onConnectSuccessWithDevice(String name, String address) {
            events.add("device:" + name + "," + address);
        }
    };

    /**
     * Each callback turns its data into one string. tpms lists each tyre as pos/id/kpa/temp/vbat
     * followed by a semicolon.
     */
    protected final OnAbsGetDataListener dataListener = new OnAbsGetDataListener() {
        @Override
        public void onGetFirmwareInfo(FirmwareInfo info) {
            events.add("firmware:" + info.getModel() + "," + info.getHardware() + "," + info.getSoftware() + ","
                    + info.getProtocol());
        }

        @Override
        public void onGetFirmwareInfoFailed() {
            events.add("firmwareFailed");
        }

        @Override
        public void onGetTPMS(List<TPMS> list) {
            StringBuilder sb = new StringBuilder("tpms:");
            for (TPMS t : list) {
                sb.append(t.getPOS()).append('/').append(t.getID()).append('/').append(t.getKPA()).append('/')
                        .append(t.getTEMP()).append('/').append(t.getVBAT()).append(';');
            }
            events.add(sb.toString());
        }

        @Override
        public void onGetHudLight(int light) {
            events.add("light:" + light);
        }

        @Override
        public void onGetSpeedRate(int rate) {
            events.add("speed:" + rate);
        }

        @Override
        public void unKnowData(String data) {
            events.add("unknown:" + data);
        }

        @Override
        public void onGetDiyData(String data) {
            events.add("diy:" + data);
        }

        @Override
        public void onGetOBD(String data) {
            events.add("obd:" + data);
        }

        @Override
        public void onGetPhoneNum(String call) {
            events.add("phone:" + call);
        }

        @Override
        public void onProgress(double pro) {
            // The double uses Java's default text form, so a finished update shows as
            // progress:1.0.
            events.add("progress:" + pro);
        }

        @Override
        public void onHudState(String data) {
            events.add("state:" + data);
        }
    };

    @Before
    public void setUpHud() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ToolUtil.setUserKey(new byte[16]);
        // This is the same object in every test, since DJBTManager keeps one instance.
        chat = DJBTManager.getInstance();
        // the one service lives on between tests while Robolectric makes a new default adapter for
        // each: use the adapter the service took, as an app's one adapter
        adapter = ReflectionHelpers.getField(chat, "mAdapter");
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The name HUD is what the device: event reports after a connect.
        shadowOf(device).setName("HUD");
    }

    @After
    public void stopHud() {
        // Stopping after every test matters because the service outlives the test; it makes the
        // next test's connect start from the disconnected state.
        chat.stop();
        await(() -> chat.getState() == BluetoothChatService.STATE_DISCONNECTED);
    }

    /** Connects to a stand-in that answers 0x0E with the given line, and waits until the handshake is over. */
    protected void connect(String firmwareLine) throws IOException {
        // A new HudStandIn per connect, so count and frame see only frames from this test.
        hud = new HudStandIn(device, firmwareLine, 3, 7);
        assertTrue(chat.connect(device, connectListener));
        // Waits for three 0x0E frames and the device callback before going on.
        await(() -> count(0x0E) == 3 && events.contains("device:HUD,00:11:22:33:44:55"));
        // the HUD answers in order: once this answer is in, the handshake's three are too
        assertTrue(chat.getGeter().getLightLevel(dataListener));
        await(() -> events.stream().anyMatch(e -> e.startsWith("light:")));
        // Copies the connect callbacks before clearing, so connectEvents keeps them while events
        // starts empty.
        connectEvents = new ArrayList<>(events);
        events.clear();
    }

    /** Waits for the n-th frame (from 1) that the HUD received with this command. */
    protected HudStandIn.Frame frame(int command, int n) {
        // Blocks until at least n matching frames have arrived, then returns the n-th in arrival
        // order; for example, frame(0x0E, 2) skips the first 0x0E frame.
        await(() -> count(command) >= n);
        int seen = 0;
        for (HudStandIn.Frame f : hud.received()) {
            if (f.command == command && ++seen == n) {
                return f;
            }
        }
        throw new AssertionError();
    }

    /**
     * Counts without waiting; tests use a result of 0 to prove a command was never sent.
     */
    protected int count(int command) {
        int n = 0;
        for (HudStandIn.Frame f : hud.received()) {
            if (f.command == command) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the condition, running the main looper, where listener callbacks arrive. */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 10 seconds with a timed-out AssertionError; the condition is checked
        // about every 10 ms plus the time the looper takes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles first, so callbacks queued on the main looper run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
