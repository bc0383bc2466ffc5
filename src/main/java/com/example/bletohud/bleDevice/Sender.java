/*
 * Forwards display, camera, navigation and OTA commands to the HUD through the builder. It returns
 * the results of the builder's boolean methods as they are, and posts the frames from its byte[]
 * methods here. Navigation updates share state: sendNavigationInformationWithDirection stores its
 * arguments in fields and, at the start of a run, launches a one-thread executor that resends
 * those fields every 3800 ms. A direction of 0xFF sends the update, stops that executor and resets
 * the run, so the next call starts a new loop. Both custom bitmap methods check the image size
 * before anything else.
 */
package com.example.bletohud.bleDevice;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.log.L;
import com.example.bletohud.bleDevice.utils.AesUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Command side of the link. A method returns false without sending unless the chat service state
 * is STATE_CONNECTED and a builder is set; upDateOta is the exception. Frames built as byte[] go to
 * the data handler as MSG_REQUEST, with the frame in obj.
 */
public class Sender {

	/**
	 * Null until setDataBuilder is called; every command here, upDateOta included, returns false
	 * while it is null.
	 */
	BuildByteMethod dataBuilder;
	BluetoothChatService mChatService;
	BluetoothChatService.DataHandler dataHandler;
	/**
	 * dir through speed hold the latest navigation arguments. The resend loop reads them on its
	 * own thread on each pass, so every new call changes what the next resend carries.
	 */
	int dir;
	int dis;
	String road;
	String nextRoad;
	int time;
	/**
	 * allDis is filled from disUp and speed from disRemain, and both go back to the builder in
	 * those same positions, so the resend keeps the caller's order.
	 */
	int allDis;
	int speed;

	public Sender(BluetoothChatService mChatService,BluetoothChatService.DataHandler dataHandler){
		this.mChatService = mChatService;
		this.dataHandler = dataHandler;
		
		
	}
	
	/**
	 * Sets only this object's builder; Geter holds a separate field with its own setter.
	 */
	public void setDataBuilder(BuildByteMethod dataBuilder){
		this.dataBuilder = dataBuilder;
	}
	
	public BuildByteMethod getDataBuilder() {
		return dataBuilder;
	}

	/**
	 * 设置电话号牌
	 */
	public boolean setPhoneNum(int wgirdState, String number, int temp, int tempStartLoc, int numColonLoc, int upColor,int downColor) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		Log.i("电子号牌", "setPhoneNum");
		return dataBuilder.sendPhoneNum(wgirdState, number, temp,  tempStartLoc,  numColonLoc , upColor, downColor);
	}

	/**
	 * All eight arguments go to sendRouteCalcu in the same order, and the bitmap gets no size
	 * check, unlike in the custom image methods.
	 */
	public boolean sendRouteResult(Bitmap b,int nav_bit, int modify_flag,String xg_dis,int cameratype,int cameradis,int speedlimit,float pixel){
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		Log.i("路线规划", "sendRouteResult");
	return dataBuilder.sendRouteCalcu(b, nav_bit, modify_flag , xg_dis, cameratype, cameradis, speedlimit, pixel);
	}
	
	/**
	 * 设置HUD状态
	 */
	public boolean setHudState(int id, int normal_black, String seconds){
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		Log.i("设置hud状态", "setHudState");
		return dataBuilder.setHudState(id, normal_black, seconds);
	}

	/**
	 * 发送同步时间
	 */
	public boolean sendTime() {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.sendTime();
	}

	/**
	 * 发送文本
	 */
	public boolean sendText(String text, int for_ground, int back_ground, int hold_time, byte[] resoure_buf) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.sendText(text, for_ground, back_ground, hold_time, resoure_buf);
	}

	/**
	 * 停止文字显示
	 */
	public boolean cancelShowText() {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.cancelShowText();
	}

	public boolean sendPhoneWithName(int type, String inPhone, String name) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.sendPhoneWithName(type, inPhone, name);
	}
	/**
	 * The connection is not checked here, so the builder is reached in any state; len is passed on
	 * as the builder's upDateState.
	 */
	public boolean upDateOta(byte[]buff,int len)
	{
		if (dataBuilder == null) {return false;}
		return dataBuilder.upDateOta(buff,len);
	}
	
	public boolean sentHeart()
	{
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {return false;}
		if (dataBuilder == null) {return false;}
		return dataBuilder.sentHeart();
	}
	
	public boolean clearText()
	{
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		// Goes to the builder's boolean deleteText, not its byte[] clearText, so nothing is posted
		// from here.
		return dataBuilder.deleteText();
	}

	public boolean sendListCameraInformation(CamerasInfo[] infos) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.sendListCameraInformation(infos);
	}
	public boolean sendOneCameraInformation(int cameratype, int istart, int isremain) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.sendOneCameraInformation(cameratype, istart, isremain);
	}
	public boolean sendImg(Bitmap b)
	{
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.sendImg(b);
	}
	public boolean clearImg()
	{
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.clearImg();
	}
	
	
	/**
	 * 设置HUD灯光亮度
	 */
	public boolean sendLightAdjust(int light) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}

		try {

			// A null frame returns false without posting, and an UnsupportedEncodingException is
			// logged and returns false; the other byte[] commands below follow the same pattern.
			byte[] data = dataBuilder.sendLightAdjust(light);
			if (data == null) {
				return false;
			}

			L.e("发送调节HUD的亮度=" + AesUtil.parseByte2HexStr(data));

			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			// sendToTarget only queues the message on the data handler, so true means the frame
			// was queued, not that it reached the HUD.
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * 设置蓝牙信号强度
	 */
	public boolean setBTPowerWithState(int size) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		try {
			byte[] data = dataBuilder.setBTPowerWithState(size);
			if (data == null) {
				return false;
			}
			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * 发送自定义数据
	 */
	public boolean sendCustomData(String strSetting) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		try {
			byte[] data = dataBuilder.sendCustomData(strSetting);
			if (data == null) {
				return false;
			}
			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * 发送导航保持指令
	 */
	public boolean sendNavigationHold() {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		try {
			byte[] data = dataBuilder.sendNavigationHold();
			if (data == null) {
				return false;
			}
			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * 取消显示路口图标
	 */
	public boolean cancelShowRoadImage() {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		try {
			byte[] data = dataBuilder.cancelShowRoadImage();
			if (data == null) {
				return false;
			}
			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * 发送导航转向图标
	 * 
	 * @param positionX
	 *            转向图标在主界面的显示位置（X坐标）
	 * @param positionY
	 *            转向图标在主界面的显示位置（Y坐标）
	 * @param roadImage
	 *            路口图片
	 */
	public boolean sendRoadImageWithPositionX(int positionX, int positionY, Bitmap roadImage,boolean isleft) {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		try {
			byte[] data = dataBuilder.sendRoadImageWithPositionX(positionX, positionY, roadImage,isleft);
			// Unlike the other byte[] commands, a null frame is only logged here and then falls
			// through to the final return false.
			if (data == null) {
				Log.e("=========", "data is null");
			} else {
				Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
				msg.obj = data;
				msg.sendToTarget();
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
		}
		return false;
	}
	public boolean sendCancleRoadImageWithPositionX() {
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		try {
			// Always passes 0, 0 and a null bitmap, because this method takes no arguments to
			// forward.
			byte[] data = dataBuilder.sendCancleRoadImageWithPositionX(0, 0, null);
			if (data == null) {return false;}
			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}


	/**
	 * 发送自定义摄像头信息
	 */
	public boolean sendCustomeCameraInformationWithType(int cameratype, int istart, int isremain, Bitmap cameraBitmap) {
		// Checked before the connection: a null bitmap or one over 2401 pixels returns false. For
		// example, 49×49 = 2401 passes while 50×49 = 2450 is refused.
		if (cameraBitmap == null || (cameraBitmap.getWidth() * cameraBitmap.getHeight() > 2401)) {
			return false;
		}
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}

		try {
			byte[] data = dataBuilder.sendCustomeCameraInformationWithType(cameratype, istart, isremain, cameraBitmap);
			L.e(AesUtil.parseByte2HexStr(data));
			if (data == null) {
				return false;
			}
			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * 发送自定义导航信息
	 */
	public boolean sendCustomNavigationInformationWithDirection(int id, Bitmap roadBitmap, int disDown, String road, String nextRoad, int disRemain, int disUp,
			int speed) {
		// Same limit as the camera method: a 48×50 image (2400 pixels) is accepted and a 60×41
		// image (2460) is refused.
		if (roadBitmap == null || (roadBitmap.getWidth() * roadBitmap.getHeight() > 2401)) {
			return false;
		}
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}

		try {
			byte[] data = dataBuilder.sendCustomNavigationInformationWithDirection(id, roadBitmap, disDown, road,
					nextRoad, disRemain, disUp, speed);
			if (data == null) {
				return false;
			}
			L.e("发送自定义导航信息=" + AesUtil.parseByte2HexStr(data));
			Message msg = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
			msg.obj = data;
			msg.sendToTarget();
			return true;
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			return false;
		}
	}

	/**
	 * 发送导航遥控指令
	 */
	public boolean sendNavigationInformationWithDirectionNoThread(int id, int distance, String road, String nextRoad,
			int remainingTime, int disUp, int disRemain) {
		// The fields are written before the checks, even when the send is refused, so a loop that
		// is already running picks up the new values. This variant sends once and never starts or
		// stops the loop.
		this.dir = id;
		this.dis = distance;
		this.road = road;
		this.nextRoad = nextRoad;
		this.time = remainingTime;
		this.allDis = disUp;
		this.speed = disRemain;
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		return dataBuilder.sendNavigationInformationWithDirection(id, distance, road, nextRoad, remainingTime, disUp,
				disRemain);
	}
	
	/**
	 * Static, so shared by every Sender. flag keeps the resend loop running, and when flag_isFirst
	 * is true, the next call starts a new loop.
	 */
	static volatile boolean flag = true;
	static volatile boolean flag_isFirst = true;
	
	public boolean sendNavigationInformationWithDirection(int id, int distance, String road, String nextRoad,
			int remainingTime, int disUp, int disRemain)
	{
		// Written before the checks, so a running loop resends these values even if this call
		// returns false.
		this.dir = id;
		this.dis = distance;
		this.road = road;
		this.nextRoad = nextRoad;
		this.time = remainingTime;
		this.allDis = disUp;
		this.speed = disRemain;
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			return false;
		}
		if (dataBuilder == null) {
			return false;
		}
		// True only when no run is active. After a first non-0xFF call it is set false below, so
		// later calls only update the fields the loop reads.
		if(flag_isFirst)
		{
			// Set before the start, so the new loop does not read the false of the last end and exit.
			flag = true;
			//开启线程
			sendByThread(new Runnable() {
				@Override
				public void run() {
					// Each pass sends from the fields, ignoring the result, then sleeps 3800 ms.
					// An interrupt from shutdownNow lands in the sleep, and the loop then ends
					// only if flag is false.
					while (flag) {
						try {
							dataBuilder.sendNavigationInformationWithDirection(dir, dis, Sender.this.road, Sender.this.nextRoad, time, allDis, speed);
							Thread.sleep(3800);
						} catch (InterruptedException e) {
							flag_isFirst = true;
						}
					}
					flag_isFirst = true;
				}
			});	
		}
		// dir was just set from id, so 0xFF (255) ends the run. The update is sent here and again
		// at the return, and the loop is stopped between the two sends.
		if(dir == 0xFF)
		{
			dataBuilder.sendNavigationInformationWithDirection(dir, dis, road, nextRoad, time, allDis, speed);
			// flag goes false before the interrupt, so the woken loop reads it and exits.
			flag = false;
			// service stays null until the first loop is started.
			if(service!=null)
			{
				service.shutdownNow();
				// Waits for the loop to exit, so its writes to flag_isFirst land before the next start.
				try {
					service.awaitTermination(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					L.e(e);
				}
			}
			// Reset here too, so the next call starts a new loop even if the old one did not
			// finish within the one-second wait.
			flag_isFirst = true;
		}
		else
		{
			// Marks the run active so that the next call does not start a second loop.
			flag_isFirst = false;
			flag = true;
		}
		// Every accepted call also sends at once. Only this result reaches the caller; the loop's
		// sends report nothing.
		return dataBuilder.sendNavigationInformationWithDirection(dir, dis, road, nextRoad, time, allDis, speed);
	}

	public boolean sendDiyData(String data,OnAbsGetDataListener listener)
	{
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		// Replaces the chat service's single listener before the data is sent, as Geter's queries
		// do.
		mChatService.recevieDataListener = listener;
		return dataBuilder.sendDiyData(data);
	}
	public boolean setSpeedAdj(int state){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		return dataBuilder.setSpeedAdj(state);
	}
	/**
	 * Holds the executor from the latest sendByThread call, and the 0xFF branch stops only this
	 * one.
	 */
	private ExecutorService service;
	/**
	 * 开一个线程 单线程
	 * @param runnable
	 */
	public void sendByThread(Runnable runnable)
	{
		// A new one-thread pool is made on each call and replaces the field.
		service = Executors.newFixedThreadPool(1);
		service.execute(runnable);
	}
	
	
	public boolean showHudState(int m_shown,OnAbsGetDataListener listener)
	{
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		// The listener is set only after both checks pass, so a refused call keeps the earlier
		// one.
		this.mChatService.recevieDataListener = listener;
		return dataBuilder.showHudState(m_shown);
		
	}
	
	/**
	 * Forwards the page number to the builder as it is, and installs no listener, unlike
	 * showHudState.
	 */
	public boolean nextPage(int m_nextPage1)
	{
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		return dataBuilder.nextPage(m_nextPage1);
		
	}
	
	/**
	 * The page id goes to the builder as a String, with no check on its content.
	 */
	public boolean selectPage(String m_id)
	{
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		if(dataBuilder == null){
			return false;
		}
		return dataBuilder.selectPage(m_id);
		
	}
	
}
