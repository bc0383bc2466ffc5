/*
 * Records every whole frame the library writes, in arrival order and under the object's lock, and
 * replies only to the commands listed in answer. Set commands such as 0x11, 0x10, 0x5B and 0x13
 * change state that the matching queries read back, and 0xF0 keeps only firmware chunks whose MD5
 * matches. One daemon thread polls the socket every 5 ms and first flushes raw bytes queued by
 * push, so pushed data goes out ahead of replies in the same pass. Replies carry the current
 * seconds and leave the token and checksum zero.
 */
package com.example.bletohud.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the HUD device (no real HUD can be had here). It takes the RFCOMM socket that
 * Robolectric hands out for the device before the library connects, reads the frames the library
 * writes (new framing A5 5A 37 C3 and old framing A5 5A 37 C5), keeps them in order, and answers
 * queries in the new framing from one long-lived thread until the socket closes.
 */
public class HudStandIn {

    /** A frame the HUD received: command code and the bytes after it. */
    public static class Frame {
        public final boolean old;
        public final int command;
        public final byte[] body;

        Frame(boolean old, int command, byte[] body) {
            this.old = old;
            this.command = command;
            this.body = body;
        }
    }

    private final BluetoothSocket socket;
    private final byte[] firmwareLine;
    private final List<Frame> received = new ArrayList<>();
    private final ConcurrentLinkedQueue<byte[]> toSend = new ConcurrentLinkedQueue<>();
    private final List<byte[]> tyres = new ArrayList<>();
    private final Map<String, byte[]> obdValues = new HashMap<>();
    private final Map<Integer, byte[]> hudStates = new HashMap<>();
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private byte[] buffer = new byte[0];
    private int brightness;
    private int speedRatio;
    private byte[] plate = new byte[0];

    /**
     * @param firmwareLine the 0x0E answer, such as "MD:X1,HW:H2,SW:S3,PRC:2.2.1"
     */
    public HudStandIn(BluetoothDevice device, String firmwareLine, int brightness, int speedRatio)
            throws IOException {
        this.socket = device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        this.firmwareLine = firmwareLine.getBytes("UTF-8");
        this.brightness = brightness;
        this.speedRatio = speedRatio;
        Thread thread = new Thread(this::serve, "hud-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void addTyre(int position, int id, int kpa, int temperature, int battery) {
        byte[] tyre = new byte[9];
        tyre[0] = (byte) position;
        putInt(tyre, 1, id, 4);
        putInt(tyre, 5, kpa, 2);
        tyre[7] = (byte) temperature;
        tyre[8] = (byte) battery;
        synchronized (this) {
            tyres.add(tyre);
        }
    }

    public synchronized void setObdValue(String pid, byte[] value) {
        obdValues.put(pid, value);
    }

    /** Raw bytes for the library, as a HUD sends data unasked. */
    public void push(byte[] raw) {
        toSend.add(raw);
    }

    public synchronized List<Frame> received() {
        return new ArrayList<>(received);
    }

    public synchronized byte[] firmware() {
        return firmware.toByteArray();
    }

    /** A reply in the new framing: code and body as payload, token and checksum left 0. */
    public static byte[] frame(int code, byte[] body) {
        byte[] out = new byte[body.length + 21];
        out[0] = (byte) 0xA5;
        out[1] = 0x5A;
        out[2] = 0x37;
        out[3] = (byte) 0xC3;
        putInt(out, 4, body.length + 13, 4);
        putInt(out, 8, (int) (System.currentTimeMillis() / 1000), 4);
        out[12] = (byte) code;
        System.arraycopy(body, 0, out, 13, body.length);
        return out;
    }

    private void serve() {
        try {
            InputStream in = shadowOf(socket).getOutputStreamSink();
            OutputStream out = shadowOf(socket).getInputStreamFeeder();
            while (!socket.isConnected()) {
                Thread.sleep(5);
            }
            while (socket.isConnected()) {
                byte[] raw;
                while ((raw = toSend.poll()) != null) {
                    out.write(raw);
                }
                int n = in.available();
                if (n > 0) {
                    byte[] chunk = new byte[n];
                    int read = in.read(chunk);
                    for (byte[] reply : take(Arrays.copyOf(chunk, read))) {
                        out.write(reply);
                    }
                    out.flush();
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone; the thread ends, and with it the library's read
        }
    }

    /** Adds bytes from the library and answers each whole frame they complete. */
    private synchronized List<byte[]> take(byte[] bytes) {
        List<byte[]> replies = new ArrayList<>();
        byte[] joined = Arrays.copyOf(buffer, buffer.length + bytes.length);
        System.arraycopy(bytes, 0, joined, buffer.length, bytes.length);
        buffer = joined;
        while (true) {
            int start = 0;
            while (start + 3 < buffer.length && !(buffer[start] == (byte) 0xA5 && buffer[start + 1] == 0x5A
                    && buffer[start + 2] == 0x37 && (buffer[start + 3] == (byte) 0xC3 || buffer[start + 3] == (byte) 0xC5))) {
                start++;
            }
            buffer = Arrays.copyOfRange(buffer, start, buffer.length);
            if (buffer.length < 8) {
                return replies;
            }
            boolean old = buffer[3] == (byte) 0xC5;
            int size = getInt(buffer, 4, 4);
            int total = old ? size + 6 : size + 8;
            if (buffer.length < total) {
                return replies;
            }
            // old: 4-byte length counted in size, payload, CRC; new: time, payload, token, checksum
            byte[] payload = old ? Arrays.copyOfRange(buffer, 8, size + 4) : Arrays.copyOfRange(buffer, 12, size);
            buffer = Arrays.copyOfRange(buffer, total, buffer.length);
            Frame frame = new Frame(old, payload[0] & 0xFF, Arrays.copyOfRange(payload, 1, payload.length));
            received.add(frame);
            byte[] reply = answer(frame);
            if (reply != null) {
                replies.add(reply);
            }
        }
    }

    private byte[] answer(Frame f) {
        byte[] b = f.body;
        switch (f.command) {
            case 0x0E:
                return frame(0x0E, firmwareLine);
            case 0x11:
                brightness = b[0];
                return null;
            case 0x51:
                return frame(0x51, new byte[]{(byte) brightness});
            case 0x10:
                speedRatio = b[0];
                return null;
            case 0x50:
                return frame(0x50, new byte[]{(byte) speedRatio});
            case 0x0D:
                ByteArrayOutputStream tyreBytes = new ByteArrayOutputStream();
                for (byte[] tyre : tyres) {
                    if (b[0] == (byte) 0xFF || tyre[0] == b[0]) {
                        tyreBytes.write(tyre, 0, tyre.length);
                    }
                }
                return frame(0x0D, tyreBytes.toByteArray());
            case 0x0B:
                byte[] value = obdValues.get(new String(b, 1, b.length - 1));
                byte[] obd = Arrays.copyOf(b, b.length + (value == null ? 0 : value.length));
                if (value != null) {
                    System.arraycopy(value, 0, obd, b.length, value.length);
                }
                return frame(0x0B, obd);
            case 0xEE:
                return frame(0xEE, new byte[]{0});
            case 0x5B:
                plate = b;
                return null;
            case 0x5A:
                return frame(0x5A, plate);
            case 0x13:
                hudStates.put(b[0] & 0xFF, Arrays.copyOfRange(b, 1, b.length));
                return null;
            case 0x53:
                byte[] state = hudStates.getOrDefault(b[0] & 0xFF, new byte[0]);
                byte[] stateReply = Arrays.copyOf(b, 1 + state.length);
                System.arraycopy(state, 0, stateReply, 1, state.length);
                return frame(0x53, stateReply);
            case 0xF0:
                return frame(0xF0, otaChunk(b));
            default:
                return null;
        }
    }

    /** Checks a firmware chunk against its MD5 and keeps it when good. */
    private byte[] otaChunk(byte[] b) {
        byte[] chunk = Arrays.copyOfRange(b, 4, b.length - 16);
        boolean good;
        try {
            good = Arrays.equals(MessageDigest.getInstance("MD5").digest(chunk),
                    Arrays.copyOfRange(b, b.length - 16, b.length));
        } catch (Exception e) {
            good = false;
        }
        if (good) {
            firmware.write(chunk, 0, chunk.length);
        }
        return new byte[]{b[2], b[3], (byte) (good ? 0 : 1)};
    }

    private static void putInt(byte[] to, int at, int value, int width) {
        for (int i = 0; i < width; i++) {
            to[at + i] = (byte) (value >> (8 * (width - 1 - i)));
        }
    }

    private static int getInt(byte[] from, int at, int width) {
        int value = 0;
        for (int i = 0; i < width; i++) {
            value = (value << 8) | (from[at + i] & 0xFF);
        }
        return value;
    }
}
