package com.example.bletohud.bleDevice;

import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;

/**
 * Builds HUD command frames. Sender passes back the result of the boolean methods unchanged. For
 * the byte[] methods, Sender posts the returned frame to the data handler as MSG_REQUEST and treats
 * null as a failed send.
 */
public interface BuildByteMethod {

	/**
	 * 设置电话号牌数据
	 */
	boolean sendPhoneNum(int wgirdState, String number, int temp, int tempStartLoc, int numColonLoc, int upColor, int downColor);

	/**
	 * 发送路线规划结果数据
	 */
	boolean sendRouteCalcu(Bitmap bitmap, int nav_bit, int modify_flag, String xg_dis, int cameratype, int cameradis, int speedlimit, float pixel);

	/**
	 * 发送图片
	 */
	boolean sendImg(Bitmap bitmap);

	/**
	 * 删除已有图片
	 */
	boolean clearImg();

	/**
	 * 设置HUD状态
	 */
	boolean setHudState(int isHide, int Mofang, String displayTime);
	
	/**
	 * 显示/隐藏HUD
	 */
	boolean showHudState(int isHide);
	
	/**
	 * 选择页面
	 */
	boolean nextPage(int nextPage1);
	
	/**
	 * 选择页面
	 */
	boolean selectPage(String m_id);
	
	/**
	 * 删除文本
	 */
	boolean deleteText();

	/**
	 * 发送同步时间
	 */
	boolean sendTime();

	/**
	 * 发送文本
	 */
	boolean sendText(String text, int for_ground, int back_ground, int hold_time, byte[] resoure_buf);

	/**
	 * 停止文字显示
	 */
	boolean cancelShowText();

	/**
	 * 来电显示指令
	 */
	boolean sendPhoneWithName(int type, String inPhone, String name);

	/**
	 * OTA升级
	 */
	boolean upDateOta(byte[] data, int upDateState);

	/**
	 * 发送心跳
	 */
	boolean sentHeart();

	/**
	 * 发送摄像头信息列表
	 */
	boolean sendListCameraInformation(CamerasInfo[] infos);

	/**
	 * 发送单个摄像头信息
	 */
	boolean sendOneCameraInformation(int cameratype, int istart, int isremain);

	/**
	 * 设置亮度
	 */
	byte[] sendLightAdjust(int data) throws UnsupportedEncodingException;

	/**
	 * 设置蓝牙功率
	 */
	byte[] setBTPowerWithState(int size) throws UnsupportedEncodingException;

	/**
	 * 发送自定义数据
	 */
	byte[] sendCustomData(String strSetting) throws UnsupportedEncodingException;

	/**
	 * Geter installs the receive listener on the chat service before calling this.
	 */
	boolean getLightLevel();

	/**
	 * Sender calls this only while the chat service state is STATE_CONNECTED, and passes the value
	 * through unchanged.
	 */
	boolean setSpeedAdj(int adj);

	/**
	 * Geter installs the receive listener on the chat service before calling this.
	 */
	boolean getSpeedRate();

	/**
	 * 请求TPMS信息
	 */
	boolean getTPMSInfo(int state);

	/**
	 * 请求OBD信息
	 */
	boolean getOBDInfo(String pid, int type);

	/**
	 * 发送DIY数据
	 */
	boolean sendDiyData(String data);

	/**
	 * 请求手机号牌
	 */
	boolean onGetPhoneNum(int data);

	/**
	 * 发送导航遥控指令
	 */
	boolean sendNavigationInformationWithDirection(int id,int distance,String road,String nextRoad,
					int remainingTime, int disUp, int disRemain);

	/**
	 * 发送导航转向图标
	 */
	byte[] sendRoadImageWithPositionX(int positionX, int positionY, Bitmap roadImage,boolean isleft) throws UnsupportedEncodingException;
	
	/**
	 * 撤销导航转向图标
	 */
	byte[] sendCancleRoadImageWithPositionX(int positionX, int positionY, Bitmap roadImage) throws UnsupportedEncodingException;

	/**
	 * 取消转向图标显示
	 */
	byte[] cancelShowRoadImage() throws UnsupportedEncodingException;

	/**
	 * 发送主界面提示文示信息
	 */
	byte[] sendNavigationHold() throws UnsupportedEncodingException;

	/**
	 * 发送自定义导航信息
	 */
	byte[] sendCustomNavigationInformationWithDirection(int id, Bitmap roadBitmap, int disDown, String road, String nextRoad,int disRemain, int disUp, int speed) throws UnsupportedEncodingException;

	/**
	 * 发送自定义摄像头信息
	 */
	byte[] sendCustomeCameraInformationWithType(int type, int cameradis, int cameraSpeedLimit, Bitmap cameraBitmap) throws UnsupportedEncodingException;

	/**
	 * 清除文本
	 */
	byte[] clearText() throws UnsupportedEncodingException;
}
