/*
 * Manages one classic Bluetooth RFCOMM link to a HUD device. connect() replaces any running
 * ConnectedThread, which opens the socket, reports state through setState and mHandler, sends a
 * firmware query and then loops reading the input stream. Incoming bytes are reassembled into
 * frames (header A5 5A 37 C3, a four-byte length, then payload) and decoded by processReceiveData,
 * which posts typed results to mHandler; mHandler forwards them to the connect and data listeners.
 * Outgoing bytes reach the socket when DataHandler, on the dataSender thread, calls write(). The
 * firmware reply chooses the byte builder that Sender and Geter share, so later commands depend on
 * that reply.
 */
package com.example.bletohud.bleDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.byteBuilder.V000Builder;
import com.example.bletohud.bleDevice.byteBuilder.V221Builder;
import com.example.bletohud.bleDevice.listener.OnAbsConnectListener;
import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.log.L;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;
import com.example.bletohud.bleDevice.utils.AesUtil;
import com.example.bletohud.bleDevice.utils.ToolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothChatService {

	// 读取的数据
	public OnAbsGetDataListener recevieDataListener;
	/**
	 * Receives every REC_OTA result after recevieDataListener does; when null, only the listener
	 * sees it.
	 */
	public Update.UpdateMechine updateMechine;

	// 异常消息
	public final String Error = "异常=======>>";

	// Member fields
	private BluetoothAdapter mAdapter;
	/**
	 * Replaced or cleared under the service lock in connect() and stop(), and compared in
	 * setDisconnected() to tell the live thread from a superseded one.
	 */
	private ConnectedThread mConnectedThread;
	/**
	 * Written only through setState; write() drops outgoing bytes unless this is STATE_CONNECTED.
	 */
	public int mState = STATE_DISCONNECTED;
	/**
	 * Set to the remote address once the socket connects, and passed to the connecting and success
	 * callbacks; it stays empty until the first successful connect.
	 */
	String connectAddress = "";


	// 蓝牙Socket连接标准协议
	static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Constants that indicate the current connection state
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// 外部获取本地信息
	public String localModel = "";
	/**
	 * Filled from the firmware info reply together with localModel and localHw: the software
	 * version here, the hardware version in localHw.
	 */
	public String localVision = "";
	public String localHw = "";
	/**
	 * Static, so one value is shared by every instance; it holds the trimmed protocol version that
	 * chose the current builder.
	 */
	public static String prc = "";
	// 使用那个版本的builder
	BuildByteMethod byteBuilder;

	/**
	 * Runs on the dataSender thread; Sender, Geter and every builder are given this handler, and
	 * its MSG_REQUEST messages end in write().
	 */
	DataHandler dataHandler;

	// 发送字节消息
	Sender sender;
	// 接收消息
	Geter geter;

	/**
	 * Set true when a firmware info (0x0E) or brightness (0x51) reply arrives.
	 */
	public boolean isNewDevice = false;
	BluetoothDevice lastConnectedDevice;
	OnAbsConnectListener onAbsConnectListener;

	/**
	 * 发to蓝牙设备的数据，
	 */
	public static final int MSG_REQUEST = 1;
	/**
	 * MSG_REQUEST shares the value 1 with MESSAGE_STATE_CHANGE; they do not clash, because only
	 * DataHandler handles MSG_REQUEST and only mHandler handles MESSAGE_STATE_CHANGE.
	 */
	public static final int MSG_STOP = 0;
	// 蓝牙状态变化消息
	public static final int MESSAGE_STATE_CHANGE = 1;
	// 连接设备名称
	public static final int MESSAGE_DEVICE_NAME = 4;
	// 连接失败消息
	final public static int CONNECT_FAILED = 5;

	/**
	 * Bundle keys for MESSAGE_DEVICE_NAME, filled by ConnectedThread after a successful version
	 * query.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ADDRESS = "device_address";

	// Key names received from the BluetoothChatService Handler
	public static final String TOAST = "toast";

	public void setUpdateMechine(Update.UpdateMechine update) {
		this.updateMechine = update;
	}

	public void setOnAbsConnectListener(
			OnAbsConnectListener onAbsConnectListener) {
		this.onAbsConnectListener = onAbsConnectListener;
	}

	/**
	 * The HandlerThread is started before getLooper() is called, so a looper exists to bind
	 * DataHandler to. V000Builder is the default until a firmware reply selects another builder,
	 * and Sender and Geter get the same instance so both encode alike.
	 */
	public BluetoothChatService() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		HandlerThread th = new HandlerThread("dataSender");
		th.start();
		dataHandler = new DataHandler(this, th.getLooper());
		sender = new Sender(this, dataHandler);
		geter = new Geter(this, dataHandler);

		byteBuilder = new V000Builder(dataHandler);
		sender.setDataBuilder(byteBuilder);
		geter.setDataBuilder(byteBuilder);

	}

	// 设置最后一次连接的设备
	public void setLastConnectedDevice(String lastConnectedDeviceAdress,
			OnAbsConnectListener onAbsConnectListener) {
		this.onAbsConnectListener = onAbsConnectListener;
		// With the adapter off, nothing is looked up; if no bonded device matches the address,
		// lastConnectedDevice keeps its previous value.
		if (mAdapter.isEnabled()) {
			Set<BluetoothDevice> mbt = mAdapter.getBondedDevices();
			if (mbt.size() > 0) {
				for (BluetoothDevice bi : mbt) {
					if (bi.getAddress().equals(lastConnectedDeviceAdress)) {
						lastConnectedDevice = bi;
					}
				}
			}
		}
	}

	public Sender getSender() {
		return sender;
	}

	public Geter getGeter() {
		return geter;
	}

	/**
	 * Set the current state of the connection
	 *
	 * @param state
	 *            An integer defining the current connection state
	 */
	final synchronized void setState(int state) {
		// Runs under the service lock, so state changes from the connection thread and from
		// callers are serialized. covernState is called on the old state and then the new one, so
		// ToolUtil.hasKill ends up reflecting the new state.
		L.e("蓝牙====>" + state);
		L.e(covernState(mState) + " ---> " + covernState(state));
		mState = state;
		// Give the new state to the Handler so the UI Activity can update

		if (mHandler == null) {
			return;
		}
		// A drop to STATE_DISCONNECTED is posted as CONNECT_FAILED with the toast text in the
		// bundle; every other state goes out as MESSAGE_STATE_CHANGE with the state in arg1.
		if (state == STATE_DISCONNECTED) {
			Message msg = mHandler.obtainMessage(CONNECT_FAILED);
			Bundle bundle = new Bundle();
			bundle.putString(TOAST, "连接断开");
			msg.setData(bundle);
			msg.sendToTarget();

		} else {
			mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1)
					.sendToTarget();
		}

	}

	// 状态转换
	final String covernState(int state) {
		// Besides naming the state, this sets the global ToolUtil.hasKill flag: true for
		// STATE_DISCONNECTED and false for anything else; for example, 1 returns the unknown-state
		// text and clears the flag.
		if (state == STATE_DISCONNECTED) {
			ToolUtil.hasKill = true;
		} else {
			ToolUtil.hasKill = false;
		}
		return state == STATE_DISCONNECTED ? "未连接"
				: state == STATE_CONNECTED ? "已连接"
						: state == STATE_CONNECTING ? "正在连接..." : "未知状态";
	}

	/**
	 * Return the current connection state.
	 */
	public synchronized int getState() {
		return mState;
	}

	// 连接蓝牙设备
	public synchronized boolean connect(BluetoothDevice device,
			OnAbsConnectListener onAbsConnectListener) {
		L.e("connect");
		this.onAbsConnectListener = onAbsConnectListener;
		// Returns false without changing state when the adapter is off; otherwise the state
		// becomes CONNECTING before the new thread exists.
		if (mAdapter.isEnabled() == false) {
			return false;
		}
		// Give the new state to the Handler so the UI Activity can update
		setState(STATE_CONNECTING);
		// Start the thread to connect with the given device
		if (mConnectedThread != null) {
			// cancel() closes the old socket, which makes that thread's blocking read fail.
			// Because mConnectedThread then points at the new thread, the old thread's
			// setDisconnected does not report a drop.
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedThread = new ConnectedThread(this, device);
		// The socket connect runs on the new thread, so true only means the attempt has started.
		mConnectedThread.start();
		return true;
	}

	/**
	 * Stop the connection thread.
	 */
	public synchronized void stop() {
		if (mConnectedThread != null) {

			// Clearing the field after cancel() lets the stopped thread's setDisconnected still
			// report STATE_DISCONNECTED, because it accepts a null mConnectedThread.
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * Write to the ConnectedThread in an unsynchronized manner
	 *
	 * @param out
	 *            蓝牙指令
	 * @see ConnectedThread#write(byte[])
	 */
	public void write(byte[] out) {
		// Only write while connected
		ConnectedThread r;
		// State and thread are read together under the lock so the reference matches the connected
		// state; the socket write then runs outside the lock, so a slow write does not block
		// connect(), stop() or setState().
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
			if (r == null)
				return;
		}
		// Perform the write unsynchronized
		r.write(out);
	}

	/**
	 * The Handler that gets information back from the BluetoothChatService
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Created with the no-argument Handler constructor during field initialization, so it
			// runs on the looper of the thread that constructs the service. Each REC_* code
			// carries its result in msg.obj and is forwarded only when a listener is set;
			// otherwise the message is dropped.
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case STATE_CONNECTED:
					if (onAbsConnectListener != null) {
						onAbsConnectListener.onConnectSuccess(connectAddress);
					}
					break;
				case STATE_CONNECTING:
					if (onAbsConnectListener != null) {
						onAbsConnectListener.onConnectting(connectAddress);
					}
					break;
				case STATE_DISCONNECTED:
					if (onAbsConnectListener != null) {
						onAbsConnectListener
								.onConnectFailed(covernState(mState));
					}
					break;
				}
				break;

			case MESSAGE_DEVICE_NAME:
				if (onAbsConnectListener != null) {
					String sdeviceName = msg.getData().getString(DEVICE_NAME);
					String sAddress = msg.getData().getString(DEVICE_ADDRESS);
					onAbsConnectListener.onConnectSuccessWithDevice(
							sdeviceName, sAddress);
				}
				break;

			case REC_DEVICE_INFO:
				if (recevieDataListener != null) {
					recevieDataListener.onGetFirmwareInfo((FirmwareInfo) msg.obj);
				}
				break;

			case REC_OTA:
				if (recevieDataListener != null) {
					recevieDataListener.onGetOTAInfo((OTAInfo) msg.obj);
				}
				// OTA results go to the data listener first and then to the update machine.
				if (updateMechine != null) {
					updateMechine.getUpdate((OTAInfo) msg.obj);
				}
				break;

			case REC_TPMS:
				if (recevieDataListener != null) {
					recevieDataListener.onGetTPMS((List<TPMS>) msg.obj);
				}

				break;

			case REC_HUD_LIGHT:
				if (recevieDataListener != null) {
					recevieDataListener.onGetHudLight((Integer) msg.obj);
				}

				break;

			case REC_SPEED_RATE:
				if (recevieDataListener != null) {
					recevieDataListener.onGetSpeedRate((Integer) msg.obj);
				}
				break;

			case DATA_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.dataError((String) msg.obj);
				}
				break;

			case UNKNOW_DATA:
				if (recevieDataListener != null) {
					recevieDataListener.unKnowData((String) msg.obj);
				}
				break;

			case REC_DIY_DATA:
				if (recevieDataListener != null) {
					recevieDataListener.onGetDiyData((String) msg.obj);
				}
				break;

			case REC_OBD:
				if (recevieDataListener != null) {
					recevieDataListener.onGetOBD((String) msg.obj);
				}
				break;

			case REC_DEVICE_INFO_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.onGetFirmwareInfoFailed();
				}
				break;
			case REC_OTA_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.onGetOTAInfoFailed();
				}
				break;
			case REC_TPMS_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.onGetTPMSFailed();
				}

				break;
			case REC_HUD_LIGHT_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.onGetHudLightFailed();
				}
				break;

			case REC_SPEED_RATE_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.onGetSpeedRateFailed();
				}
				break;

			case REC_DIY_DATA_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.onGetDiyDataFailed();
				}
				break;

			case REC_OBD_ERROR:
				if (recevieDataListener != null) {
					recevieDataListener.onGetOBDFailed();
				}
				break;

			case REC_PHONE_NUM:
				if (recevieDataListener != null) {
					recevieDataListener.onGetPhoneNum((String) msg.obj);
				}
				break;
			case REC_HUD_STATE:
				if (recevieDataListener != null) {
					recevieDataListener.onHudState((String) msg.obj);
				}
				break;

			// Delivers the toast text that setState put in the bundle.
			case CONNECT_FAILED:
				if (onAbsConnectListener != null) {
					onAbsConnectListener.onConnectFailed(msg.getData()
							.getString(TOAST));
				}
				break;
			}

		}
	};// mHandler

	// 自定义读取数据消息
	public static final int REC_DEVICE_INFO = 10000;
	public static final int REC_OTA = 10001;
	public static final int REC_TPMS = 10002;
	public static final int REC_HUD_LIGHT = 10003;
	public static final int REC_SPEED_RATE = 10004;
	public static final int DATA_ERROR = 10005;
	public static final int UNKNOW_DATA = 10006;
	public static final int REC_DIY_DATA = 10007;
	public static final int REC_OBD = 10008;

	public static final int REC_DEVICE_INFO_ERROR = 10009;
	public static final int REC_OTA_ERROR = 10010;
	public static final int REC_TPMS_ERROR = 10011;
	public static final int REC_HUD_LIGHT_ERROR = 10012;
	public static final int REC_SPEED_RATE_ERROR = 10013;
	public static final int REC_DIY_DATA_ERROR = 10014;
	public static final int REC_OBD_ERROR = 10015;
	public static final int REC_PHONE_NUM = 10016;
	public static final int REC_HUD_STATE = 10017;

	/**
	 * Returns a new array holding bt1 followed by bt2; for example, {1,2} and {3} give {1,2,3}. A
	 * null argument throws NullPointerException at .length.
	 */
	public byte[] byteMerger(byte[] bt1, byte[] bt2) {
		byte[] bt3 = new byte[bt1.length + bt2.length];
		System.arraycopy(bt1, 0, bt3, 0, bt1.length);
		System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
		return bt3;
	}

	// 配对
	/**
	 * true?配对：取消配对
	 *
	 * @param paired
	 *            true 配对，false 取消配对
	 * @param btDev
	 *            目标设备
	 * @return 反射调用的结果，出错时为 false
	 */
	public boolean bundBeforeConn(boolean paired, BleDevice btDev) {
		// Calls BluetoothDevice.createBond or removeBond by reflection on btDev.getDevice(); any
		// of the caught reflection failures is printed and returned as false.
		if (paired) {
			try {
				Method m = BluetoothDevice.class
						.getMethod("createBond");
				return (Boolean) m.invoke(btDev.getDevice());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return false;
			}

		} else {
			// 取消配对
			try {
				Method m = BluetoothDevice.class
						.getMethod("removeBond");
				return (Boolean) m.invoke(btDev.getDevice());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * This thread runs during a connection with a remote device. It handles all
	 * incoming and outgoing transmissions.
	 */
	static class ConnectedThread extends Thread {
		final BluetoothChatService service;

		// 创建socket
		BluetoothSocket mmSocket = null;
		BluetoothDevice device;

		public ConnectedThread(BluetoothChatService blueService, BluetoothDevice device) {
			super();
			this.service = blueService;
			this.device = device;
		}

		private InputStream mmInStream;
		private OutputStream mmOutStream;
		/**
		 * One read() fills at most these 128 bytes; frames may span several reads or share one.
		 */
		byte[] readBuf = new byte[128];// 蓝牙原始读取缓冲
		// 蓝牙数据接收的协议数据
		byte[] legleBuf = new byte[1024 + 8];
		/**
		 * Next write position in legleBuf; while dataState is 0 it also counts the header bytes
		 * matched so far.
		 */
		int index = 0;// 自定义索引，用来辨別数所在的片数据的位置
		/**
		 * 0 while searching for the header, 1 while filling the length field and the payload.
		 */
		byte dataState = 0;// 数据接收状态
		/**
		 * 1024 is a placeholder until the length field is read at index 8, so the completion test
		 * index == dataLen + 8 cannot fire early.
		 */
		long dataLen = 1024;

		public void run() {

			// 收到旧版本回复时在本线程创建 V000Builder，其 CountDownTimer 需要 Looper
			Looper.prepare();
			// Any failure during connect or stream setup closes the socket, reports a drop through
			// setDisconnected and ends the thread before the read loop.
			try {
				mmSocket = device
						.createRfcommSocketToServiceRecord(service.MY_UUID);
				mmSocket.connect();
				// 获取输入输出流
				mmInStream = mmSocket.getInputStream();
				mmOutStream = mmSocket.getOutputStream();
				// connectAddress is set before setState so the success callback posted by setState
				// can read it.
				service.connectAddress = device.getAddress();
				service.setState(BluetoothChatService.STATE_CONNECTED);

				// 先获取版本信息
				boolean getFirmware = service.getGeter().getHUDInfo(null);
				// The version query is sent before the read loop starts, so its reply is read only
				// after this thread reaches the loop below. A true result leads to two more
				// identical queries and a MESSAGE_DEVICE_NAME carrying name and address; false
				// posts DATA_ERROR instead.
				if (getFirmware) {

					service.getGeter().getHUDInfo(null);
					service.getGeter().getHUDInfo(null);
					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.MESSAGE_DEVICE_NAME);
					Bundle b = new Bundle();
					b.putString(BluetoothChatService.DEVICE_NAME, device.getName());
					b.putString(BluetoothChatService.DEVICE_ADDRESS,
							device.getAddress());
					msg.setData(b);
					service.mHandler.sendMessage(msg);
					Log.e("获取版本信息", "=======1");

				} else {
					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.DATA_ERROR);

					msg.obj = "获取版本时出现未知异常";
					msg.sendToTarget();
					Log.e("获取版本信息", "=======2");

				}

			} catch (Exception e) {
				// 关闭Socket
				try {
					if (mmSocket != null) {
						mmSocket.close();
						L.e(service.Error + "socket成功断开");
					}
				} catch (IOException e2) {
					L.e(service.Error + "socket无法关闭");
				}
				setDisconnected();
				return;
			}

			while (true) {
				try {
					// Blocks until data arrives; size is the number of new bytes in readBuf, and
					// each one is fed to the frame state machine below.
					int size = mmInStream.read(readBuf);// 阻塞方法，当没有数据时阻塞
					// 收到数据，开始黏包、分包处理

					for (int i = 0; i < size; i++) {
						byte h = readBuf[i];
						if (dataState == 0) {
							legleBuf[index] = readBuf[i];
							// From index 3 on, the last four stored bytes are tested as a whole
							// header; on a match the payload starts at index 4. On a mismatch
							// index stays at 3, so the next byte overwrites slot 3: A5 5A 37 00 C3
							// fails on 00, then C3 completes the header.
							if (index >= 3) {
								if ((legleBuf[index - 3] & 0xFF) == 0xA5
										&& (legleBuf[index - 2] & 0xFF) == 0x5A
										&& (legleBuf[index - 1] & 0xFF) == 0x37
										&& (legleBuf[index] & 0xFF) == 0xC3) {
									// 有效数据包
									dataState = 1;
									index = 4;
									// 开始获取数据长度
								}
							} else if (index == 0) {
								// The first three header bytes must match in order; any wrong byte
								// restarts the search at index 0.
								if ((legleBuf[0] & 0xFF) == 0xA5) {
									index++;
								} else {
									// 无效数据包
									index = 0;
								}
							} else if (index == 1) {
								if ((legleBuf[1] & 0xFF) == 0x5A) {
									index++;
								} else {
									// 无效数据包
									index = 0;
								}
							} else if (index == 2) {
								if ((legleBuf[2] & 0xFF) == 0x37) {
									index++;
								} else {
									// 无效数据包
									index = 0;
								}
							} else if (index == 3) {
								if ((legleBuf[3] & 0xFF) == 0xC3) {
									index++;
									// 有效数据包
									dataState = 1;
								} else {
									// 无效数据包
									index = 0;
								}
							}
						} else if (dataState == 1) {// 包头已获取，获取剩下的数据
							// Each byte is stored and the last four are checked for a new header.
							// A header inside a frame sets index to 3, which the increment below
							// makes 4, so the frame restarts and the earlier partial data is
							// dropped.
							legleBuf[index] = h;

							if (index >= 3) {
								if ((legleBuf[index - 3] & 0xFF) == 0xA5
										&& (legleBuf[index - 2] & 0xFF) == 0x5A
										&& (legleBuf[index - 1] & 0xFF) == 0x37
										&& (legleBuf[index] & 0xFF) == 0xC3) {
									// 有效数据包
									dataState = 1;
									// 下面的 index++ 使其为 4
									index = 3;
									// 开始获取数据长度
								}
							}

							index++;

							// Bytes 4..7 form a big-endian length; for example, 00 00 00 16 gives
							// 22, so the frame is complete when index reaches 30. A length below
							// 13 or above 1024 drops the frame and returns to the header search,
							// which also keeps index within legleBuf's 1032 bytes.
							if (index == 8) {
								// 获取数据长度
								dataLen = ((legleBuf[4] & 0xFF) << 24) + ((legleBuf[5] & 0xFF) << 16)
										+ ((legleBuf[6] & 0xFF) << 8) + (legleBuf[7] & 0xFF);

								if (dataLen < 13 || dataLen > 1024) {
									dataState = 0;
									index = 0;
									dataLen = 1024;
									L.e(service.Error + "BT data length Error!-----------------------------------------------");

								}
							}

							// dataLen counts the bytes after the eight-byte prefix.
							// processReceiveData reads legleBuf in place before index is reset,
							// and everything it posts is built from copies, so reusing the buffer
							// afterwards is harmless.
							if (index == dataLen + 8) {
								L.e("端口读取到的数据" + AesUtil.parseByte2HexnStr(legleBuf, index));
								// 完整的一条数据，交给解析，重置解析位置
								processReceiveData(legleBuf, index);
								index = 0;
								dataState = 0;
								dataLen = 1024;
							}
						}
					}

				} catch (IOException e) {
					L.e(service.Error + "输入流断开");
					// The buffer is zeroed and the socket closed before the drop is reported; the
					// loop then ends along with the thread.
					clearBuffer(legleBuf);
					dataLen = 1024;
					cancel();
					setDisconnected();
					break;
				}
			} // while
		}

		// 已被新的 connect 取代的旧线程不改状态；仍是当前连接或已 stop() 时报告断开
		private void setDisconnected() {
			synchronized (service) {
				if (service.mConnectedThread == this || service.mConnectedThread == null) {
					service.setState(BluetoothChatService.STATE_DISCONNECTED);
				}
			}
		}

		private void clearBuffer(byte[] buffer) {
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = 0;
			}
		}

		/**
		 * 收到的蓝牙数据解析。
		 * 
		 * @param data
		 *            原始APP蓝牙数据
		 * @param size
		 *            APP蓝牙数据长度
		 */
		private void processReceiveData(byte[] data, int size) {
			L.e("接收到数据------" + size);
			// Frames shorter than 12 bytes are ignored. The command code is byte 12, and the body
			// runs from byte 13 up to the last eight bytes, so its length is size - 21; a 30-byte
			// frame gives a 9-byte body at bytes 13..21.
			if (size < 12) {
				L.e("数据异常" + AesUtil.parseByte2HexnStr(data, size));
				// 数据异常
				return;
			}
			int dataCode = data[12] & 0xFF;

			byte[] dataBody = new byte[size - 21];
			for (int j = 13; j < size - 8; j++) {
				dataBody[j - 13] = data[j];
			}

			L.e("版本信息返回", "收到数据" + (dataCode == 0x0E));
			if (dataCode == 0x0E) { // 固件版本信息
				try {
					service.isNewDevice = true;
					String rawData = new String(dataBody);
					// The body is text made of comma-separated key:value fields, read by position
					// as model, hardware, software and protocol, keeping the part after each
					// colon. Too few fields, or a field with no colon, throws and posts
					// REC_DEVICE_INFO_ERROR instead.
					String[] dataRaws = rawData.split(",");
					// 型号
					String md = dataRaws[0].split(":")[1];
					// 硬件版本
					String hw = dataRaws[1].split(":")[1];
					// 软件版本
					String sw = dataRaws[2].split(":")[1];
					// 协议版本
					String prc = dataRaws[3].split(":")[1];

					FirmwareInfo fw = new FirmwareInfo(md, hw, sw, prc, "");
					service.localModel = md;
					service.localVision = sw;
					service.localHw = hw;
					// The local prc shadows the static field, so this line assigns the static one
					// through the instance; trimming lets the comparison below ignore surrounding
					// whitespace.
					service.prc = prc.trim();

					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_DEVICE_INFO);
					msg.obj = fw;
					msg.sendToTarget();

					// Only protocol 2.2.0 or 2.2.1 selects V221Builder; any other value falls back
					// to V000Builder. The builder is created on this thread, which is why run()
					// prepared a Looper, and Sender and Geter both switch to the same instance.
					if (service.prc.equals("2.2.1") || service.prc.equals("2.2.0")) {
						service.byteBuilder = new V221Builder(service.dataHandler);
					} else {
						service.byteBuilder = new V000Builder(service.dataHandler);
						L.e("版本->最低版");

					}
					service.sender.setDataBuilder(service.byteBuilder);
					service.geter.setDataBuilder(service.byteBuilder);

				} catch (Exception e) {
					L.e(e);
					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_DEVICE_INFO_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(data);
					msg.sendToTarget();
				}

			} else if (dataCode == 0xF0) { // OTA返回数据
				try {

					// The result flag is data[15], the third body byte, and 0 means success; a
					// frame too short to reach that byte throws and is reported as REC_OTA_ERROR.
					boolean isSuccess = data[15] == 0;

					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_OTA);
					msg.obj = new OTAInfo(isSuccess);
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_OTA_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(data);
					msg.sendToTarget();
				}

			} else if (dataCode == 0x0D) { // 胎压信息。
				L.e("接收2--->查询胎压信息" + AesUtil.parseByte2HexnStr(dataBody, dataBody.length));

				L.e("接收2--->查询胎压信息长度" + AesUtil.parseByte2HexnStr(dataBody, dataBody.length).length());

				try {

					List<TPMS> tirsInfo = new ArrayList<>();

					// 每个轮胎占9个字节
					int count = dataBody.length / 9;
					L.e("接收3--->查询胎压" + count);
					// Each 9-byte record is position (1 byte), id (4), pressure (2), temperature
					// (1) and battery (1); a partial record left at the end is ignored, so a
					// 20-byte body yields two records.
					for (int i = 0; i < count; i++) {
						byte[] position = new byte[1];
						byte[] id = new byte[4];
						byte[] pa = new byte[4];
						byte[] temprature = new byte[1];
						byte[] power = new byte[1];
						System.arraycopy(dataBody, i * 9, position, 0, 1);
						System.arraycopy(dataBody, i * 9 + 1, id, 0, 4);

						// The two pressure bytes go into slots 2 and 3 of a four-byte array,
						// leaving slots 0 and 1 zero for byteArrayToInt.
						System.arraycopy(dataBody, i * 9 + 1 + 4, pa, 2, 2);
						System.arraycopy(dataBody, i * 9 + 1 + 4 + 2, temprature, 0, 1);

						System.arraycopy(dataBody, i * 9 + 1 + 4 + 2 + 1, power, 0, 1);

						TPMS info = new TPMS();
						info.setPOS(position[0]);

						info.setID(ToolUtil.byteArrayToInt(id));
						info.setKPA(ToolUtil.byteArrayToInt(pa));
						// Temperature and battery are passed as signed bytes, so raw values of
						// 0x80 and above are negative.
						info.setTEMP(temprature[0]);
						info.setVBAT(power[0]);

						tirsInfo.add(info);
					}

					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_TPMS);
					msg.obj = tirsInfo;
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_TPMS_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(data);
					msg.sendToTarget();
				}
			} else if (dataCode == 0x51) { // HUD亮度等级。
				L.e("接收--->查询HUD亮度等级" + AesUtil.parseByte2HexnStr(data, size));

				try {
					service.isNewDevice = true;

					// dataBody[0] widens with its sign, so 0xFF reads as -1; an empty body throws
					// and posts REC_HUD_LIGHT_ERROR.
					int light = dataBody[0];

					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_HUD_LIGHT);
					msg.obj = light;
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_HUD_LIGHT_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(data);
					msg.sendToTarget();
				}

			} else if (dataCode == 0x50) { // 速度调整比例。

				L.e("接收--->查询速度调整比例" + AesUtil.parseByte2HexnStr(data, size));
				try {

					// Read as one signed byte, the same way as the brightness reply; an empty body
					// posts REC_SPEED_RATE_ERROR.
					int light = dataBody[0];

					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_SPEED_RATE);
					msg.obj = light;
					msg.sendToTarget();
				} catch (Exception e) {
					L.e(e);
					Message msg = service.mHandler
							.obtainMessage(BluetoothChatService.REC_SPEED_RATE_ERROR);
					msg.obj = AesUtil.parseByte2HexStr(data);
					msg.sendToTarget();
				}

			} else if (dataCode == 0x0B) { // obd数据。
				L.e("接收--->obd信息返回数据暂未做处理" + AesUtil.parseByte2HexnStr(data, size) + "   长度:" + size);
				// OBD frames are not decoded; the whole frame is posted as a hex string.
				Message msg = service.mHandler.obtainMessage(BluetoothChatService.REC_OBD);
				msg.obj = AesUtil.parseByte2HexnStr(data, size);
				msg.sendToTarget();

			} else if (dataCode == 0xEE) { // 自定义数据。
				L.e("接收--->自定义数据返回数据" + AesUtil.parseByte2HexnStr(data, size));

				// An empty body and a nonzero first byte both count as failure.
				String result = (dataBody.length > 0 && dataBody[0] == 0) ? "发送自定义数据成功" : "发送自定义数据失败";

				Message msg = service.mHandler
						.obtainMessage(BluetoothChatService.REC_DIY_DATA);
				msg.obj = result;
				msg.sendToTarget();

			} else if (dataCode == 0x5B || dataCode == 0x5A) { // 查询电子号牌。

				// Both 0x5B and 0x5A post the whole frame as hex under REC_PHONE_NUM; the log line
				// dumps all of legleBuf, while the message uses only size bytes.
				L.e("接收" + "--->电子号牌数据信息" + AesUtil.parseByte2HexnStr(data, data.length));
				Message msg = service.mHandler
						.obtainMessage(BluetoothChatService.REC_PHONE_NUM);
				msg.obj = AesUtil.parseByte2HexnStr(data, size);
				msg.sendToTarget();

			} else if (dataCode == 0x53 || dataCode == 0x13) { // 查询HUD工作状态
				L.e("接收" + "--->电子号牌数据信息" + AesUtil.parseByte2HexnStr(data, data.length));
				// 0x53 and 0x13 post the whole frame as hex under REC_HUD_STATE.
				Message msg = service.mHandler
						.obtainMessage(BluetoothChatService.REC_HUD_STATE);
				msg.obj = AesUtil.parseByte2HexnStr(data, size);
				msg.sendToTarget();
			} else { // 未知的数据，匹配不对应的数据
				L.e("接收--->其它数据" + AesUtil.parseByte2HexnStr(data, size));
				Message msg = service.mHandler
						.obtainMessage(BluetoothChatService.UNKNOW_DATA);
				// Unmatched codes post only the body, size - 21 bytes, as hex.
				if (data == null) {
					msg.obj = "";
				} else {
					msg.obj = AesUtil.parseByte2HexnStr(dataBody, size - 21);
				}
				msg.sendToTarget();

			}


		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				// Writes straight to the socket stream; an I/O error, or a stream not yet opened,
				// is logged and the bytes are lost without any state change.
				mmOutStream.write(buffer);
			} catch (IOException e) {
				L.e(service.Error + "输出流断开");
			} catch (NullPointerException e) {
				L.e(service.Error + "mmOutStream==null");
			}

		}

		/**
		 * Closing the socket unblocks a pending read in run(), so calling cancel() from another
		 * thread ends the loop through its IOException path.
		 */
		public void cancel() {
			L.e("开始断开socket...");
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}

			} catch (IOException e) {
				L.e(service.Error
						+ "ConnectedThread cancel() 关闭socket异常");
			}

		}
	}

	/**
	 * 
	 * @Description: 处理发送的蓝牙数据
	 *
	 */
	public static class DataHandler extends Handler {
		final BluetoothChatService service;

		public DataHandler(BluetoothChatService service, Looper looper) {
			super(looper);
			this.service = service;
		}

		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			// Runs on the dataSender thread. MSG_REQUEST carries a byte[] in obj and goes to
			// service.write, which discards it unless connected; MSG_STOP and unknown codes do
			// nothing.
			switch (msg.what) {
			// 发送命令
			case BluetoothChatService.MSG_REQUEST:
				service.write((byte[]) msg.obj);
				break;
			case BluetoothChatService.MSG_STOP:
				break;

			}

		}

	}
}
