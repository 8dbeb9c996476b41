package com.qihoo360.mobilesafe.telephonyInterface;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;

import java.util.ArrayList;

/**
 * One SIM card. endCall, hangUpCall, silenceRinger, answerRingingCall and isRinging declare
 * RemoteException, so every caller has to catch or propagate it. Getters can return null or -1 for
 * a card that is not present, as PhoneCard2 shows. Check isAvailable or hasIccCard before relying
 * on IMEI, IMSI, the operator or getTelephonyService.
 */
public interface PhoneCardInterface{
	/**
	 * 获取GSM卡或者不明或者CDMA卡
	 *
	 */
	public int getPhoneType();

	/**
	 * 卡是否可用
	 *
	 */
	public boolean isAvailable();

	/**
	 * Telest服务获取
	 */
	public ITelephony getTelephonyService();

	/**
	 * 获得IMEI号码
	 */
	public String getIMEI();

	/**
	 * 获得IMSI号码
	 */
	public String getIMSI();

	/**
	   * End an ongoing call [install: require]
	   */
	  public void endCall() throws RemoteException;

	  /**
	   * Reject ringing call set card's state to be idle
	   *
	   * @return true if successful @install: require
	   */
	  public boolean hangUpCall() throws RemoteException;

	  /**
	   * dail a phone
	   *
	   * @param context, call number
	   */
	  public boolean phoneCall(Context context, String number);

	  /**
	   * dial a phone number with this card
	   */
	  public void dailPhone(Context context, String number);

	  /**
	   * listen to card's state changed
	   *
	   */
	  public void listen(PhoneStateListener listener, int events);

	  /**
	   * set system call to mute
	   *
	   */
	  public void silenceRinger() throws RemoteException;

	  /**
	   * answer entering call
	   *
	   */
	  public void answerRingingCall() throws RemoteException;

	  /**
	   * SEND SHORT MESSAGE
	   *
	   *
	   * @return TRUE OR FALSE @install: require
	   */
	  public boolean sendTextMessage(String destinationAddress, String scAddress,
	          String text, PendingIntent sentIntent,
	          PendingIntent deliveryIntent);
	  
	  /**
	   * SEND SHORT MESSAGE
	   *
	   *
	   * @return TRUE OR FALSE 分段多条
	   */
	  public boolean sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			  ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents);

	  /**
	   * 取短信实际内容
	   *
	   */
	  public SmsMessageBase[] getSmsMessage(Object[] pdus);


	  /**
	   * CARD STATE
	   *
	   *
	   * @return int
	   */
	  public int getCardState();

	  /**
	   * 取状态，判断有无卡，或者状态是否可用
	   */
	  public boolean hasIccCard();

	  /**
	   * 取电信提供商
	   */
	  public String getCardOperator();

	  /**
	   * 是否在振铃
	   */
	 public boolean isRinging() throws RemoteException;

	/**
	 * 取电信通信方式。
	 * 有些制式可以在联网情况下，有GPRS,EDGE等动态切换
	 * 不能在卡实例初始化的时候获取
	 */
	  public int getNetworkType();
	  
	  /**
	   * 取网络连接状态，已连接，连接中或断开
	   */
	  public int getDataState();
}
