/*
 * Shows an app's whole flow against a HudStandIn. It grants the connect permission, enables the
 * shadow adapter, sets the user key and connects through DJBTManager's shared service. It then
 * queries firmware info, sends navigation, text and a brightness change, reads the brightness
 * back, prints what the HUD received and stops. Each step waits with HudTestBase.await on a
 * volatile field that a listener callback sets, since callbacks arrive on the main looper that
 * await runs.
 */
package com.example.bletohud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.listener.OnAbsConnectListener;
import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.utils.ToolUtil;
import com.example.bletohud.stub.HudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: an app's part against the HUD stand-in. Run with {@code mvn -B test -Dtest=HudExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HudExample {

    /**
     * Set by onConnectSuccessWithDevice, the last of the connect callbacks, so the queries below
     * run only after the connect has finished.
     */
    private volatile boolean connected;
    private volatile String firmware;
    /**
     * Stays -1 until a brightness reply arrives, so the wait for 5 cannot pass early.
     */
    private volatile int light = -1;

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("HUD");
        // Created before connect, so the HUD answers the handshake's 0x0E frames with this
        // firmware line.
        HudStandIn hud = new HudStandIn(device, "MD:X1,HW:H2,SW:S3,PRC:2.2.1", 3, 7);

        // Set before the shared service is first taken, as HudTestBase also does.
        ToolUtil.setUserKey(new byte[16]);
        final BluetoothChatService chat = DJBTManager.getInstance();
        chat.connect(device, new OnAbsConnectListener() {
            @Override
            public void onConnectting(String address) {
                System.out.println("onConnectting " + address);
            }

            @Override
            public void onConnectSuccess(String address) {
                System.out.println("onConnectSuccess " + address);
            }

            @Override
            public void onConnectFailed(String reason) {
                System.out.println("onConnectFailed " + reason);
            }

            @Override
            public void onConnectSuccessWithDevice(String name, String address) {
                System.out.println("onConnectSuccessWithDevice " + name + " " + address);
                connected = true;
            }
        });
        HudTestBase.await(() -> connected);

        OnAbsGetDataListener listener = new OnAbsGetDataListener() {
            @Override
            public void onGetFirmwareInfo(FirmwareInfo info) {
                firmware = info.getModel() + " " + info.getHardware() + " " + info.getSoftware() + " " + info.getProtocol();
                System.out.println("onGetFirmwareInfo " + firmware);
            }

            @Override
            public void onGetHudLight(int level) {
                System.out.println("onGetHudLight " + level);
                light = level;
            }
        };
        chat.getGeter().getHUDInfo(listener);
        HudTestBase.await(() -> firmware != null);

        chat.getSender().sendNavigationInformationWithDirectionNoThread(1, 250, "Next Road", "Main Street", 3725, 12000, 60);
        chat.getSender().sendText("hello HUD", 0, 0, 0, null);
        chat.getSender().sendLightAdjust(5);
        // The query goes out after the adjust, so reading 5 shows that the adjust reached the HUD.
        chat.getGeter().getLightLevel(listener);
        HudTestBase.await(() -> light == 5);

        // Lists every frame the HUD took in, by command byte and body length.
        for (HudStandIn.Frame frame : hud.received()) {
            System.out.printf("HUD received 0x%02X, %d bytes%n", frame.command, frame.body.length);
        }
        // Stops and waits for the disconnected state before the test ends.
        chat.stop();
        HudTestBase.await(() -> chat.getState() == BluetoothChatService.STATE_DISCONNECTED);
    }
}
