/*
 * Sends read requests to the HUD, and each query installs the caller's listener on the chat
 * service before its request goes out. Most queries delegate to the builder and return its result.
 * getHUDInfo instead builds its own two-byte device-info frame with getDeviceInfoByte and posts it
 * to the data handler itself, so it needs no builder. The two OTA methods install the listener but
 * send nothing.
 */
package com.example.bletohud.bleDevice;

import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.log.L;
import com.example.bletohud.bleDevice.utils.AesUtil;
import com.example.bletohud.bleDevice.utils.ToolUtil;

/**
 * Query side of the link. Each query returns false unless the chat service state is
 * STATE_CONNECTED and, for builder queries, a builder is set. The chat service holds a single
 * recevieDataListener, so each query replaces the listener of the one before it.
 */
public class Geter {
	
	/**
	 * Null until setDataBuilder is called; every query that delegates to it returns false, or does
	 * nothing, while it is null.
	 */
	BuildByteMethod dataBuilder;
	BluetoothChatService mChatService;
	BluetoothChatService.DataHandler dataHandler;
	/**
	 * The builder is not taken here, so getHUDInfo is the only query that can succeed before
	 * setDataBuilder is called.
	 */
	public Geter(BluetoothChatService mChatService,BluetoothChatService.DataHandler dataHandler){
		this.mChatService = mChatService;
		this.dataHandler = dataHandler;
	}
	
	/**
	 * 设置数据构建器
	 * @param dataBuilder
	 */
	public void setDataBuilder(BuildByteMethod dataBuilder){
		this.dataBuilder = dataBuilder;
	}
	
	/**
	 * 获取HUD机器信息
	 */
	public boolean getHUDInfo(OnAbsGetDataListener listener){
		// Only the connection is checked here, because the frame is built locally and needs no
		// builder.
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){return false;}
		mChatService.recevieDataListener = listener;
		try {
			// The frame is posted to the data handler as MSG_REQUEST. A null frame or any exception
			// makes this return false.
			byte[] data = getDeviceInfoByte();
			Log.i("发送版本信息数据","send 为空" + (data == null));
			if(data!= null){
				L.e("发送查询HUD机器信息=" + AesUtil.parseByte2HexStr(data));
				Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
				msg.obj = data;
				msg.sendToTarget();
				return true;
			}else{
				Log.i("发送版本信息数据","send 为空");
			}
		} catch (Exception e) {
			Log.i("发送版本信息数据","出错");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取亮度
	 */
	public boolean getLightLevel(OnAbsGetDataListener listener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		// The listener is set only after both checks pass, so a refused query leaves the earlier
		// listener in place; the other builder queries follow the same order.
		this.mChatService.recevieDataListener = listener;
		return dataBuilder.getLightLevel();
	}
	
	/**
	 * 获取电话号牌
	 */
	public boolean getPhoneNum(int index,OnAbsGetDataListener listener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		mChatService.recevieDataListener = listener;
		return dataBuilder.onGetPhoneNum(index);
	}
	
	/**
	 * 获取HUD自适应等级
	 */
	public boolean getSpeedRate(OnAbsGetDataListener listener)
	{
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		mChatService.recevieDataListener = listener;
		return dataBuilder.getSpeedRate();
	}
	
	/**
	 * 获取胎压
	 */
	public boolean getTPMSInfo(int position,OnAbsGetDataListener listener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		mChatService.recevieDataListener = listener;
		return dataBuilder.getTPMSInfo(position);
	}
	
	/**
	 * 获取OBD信息
	 */
	public boolean getOBDInfo(int type,String pid,OnAbsGetDataListener listener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		mChatService.recevieDataListener = listener;
		// The builder takes pid first and type second, the reverse of this method's parameter
		// order.
		return dataBuilder.getOBDInfo(pid,type);
	}
	

	/**
	 * The loop sets index 0 to 14 and index 1 to 0. ToolUtil.getWriteData then wraps that payload,
	 * and a null from it makes getHUDInfo return false.
	 */
	public byte[] getDeviceInfoByte(){
		// 查询设备信息命令: 0x0E 0x00
		byte[] wl_imgdata = new byte[2];
		for(int i = 0;i < 2;i++)
		{
			if(i == 0)
				wl_imgdata[i] = 14;
			if(i == 1)
				wl_imgdata[i] = 0;
		}	
		return ToolUtil.getWriteData(wl_imgdata);
	}

	/**
	 * Runs the same checks and installs the listener, but sends no frame and returns nothing to
	 * the caller.
	 */
	public void getOtaInfo(OnAbsGetDataListener listener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return;
		}
		if(dataBuilder == null){
			return;
		}
		mChatService.recevieDataListener = listener;
	}
	
	/**
	 * Same as getOtaInfo: only the listener is installed.
	 */
	public void getOtaUpdate(OnAbsGetDataListener listener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return;
		}
		if(dataBuilder == null){
			return;
		}
		mChatService.recevieDataListener = listener;
	}
}
