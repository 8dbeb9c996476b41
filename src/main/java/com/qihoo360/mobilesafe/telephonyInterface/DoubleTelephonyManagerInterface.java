/*
 * Declares the contract for a dual-SIM telephony manager: it hands out per-card PhoneCardInterface
 * objects through a list and a count, reports default incoming and outgoing SMS and call cards by
 * SIM index, and converts between OS-side and extended card names through string tables.
 * Default-card getters return IDs as strings, and getNullDefault supplies the value that stands
 * for an unset stored preference. Listeners are registered and removed by event bitmask.
 */
package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;
import android.content.Intent;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;

public interface DoubleTelephonyManagerInterface {

	/**
	 * 获取TelestInterface
	 */
	public ITelephony getDefaultTelephonyService();

	/**
	 * 获取卡信息列表
	 */
	public ArrayList<PhoneCardInterface> getPhoneCardsList();

	/**
	 * 获取卡的数目
	 */
	public int getPhoneCardsCount();
	
	/**
	 * 判断是否空闲
	 */
	public boolean isIdle();

	/**
	 * 获得sharepreference时的空数据代表
	 */
	public String getNullDefault();

	/**
	 * @return 返回默认短信卡ID
	 */
	public String getSmsDefaultOut(int simID);

	/**
	 * @return 返回默认收短信卡ID
	 */
	public String getSmsDefaultIn(int simID);

	/**
	 * @param in如果是短信
	 *            ，返回短信卡的ID；如果是网络连接状态，返回网络连接的类型（wifi等）
	 */
	public int getSmsCardID(Intent in);

	/**
	 * 监听电话卡状态
	 */
	public void listen(int events);

	/**
	 * The listener is a DualPhoneStateListener, whose LISTEN_ flags are single bits that can be
	 * ORed together, e.g. LISTEN_SERVICE_STATE | LISTEN_CALL_STATE = 0x01 | 0x20 = 0x21.
	 */
	public void listen(DualPhoneStateListener listener, int events);

	public void unListen(int events);

	/**
	 *  卡表从实际的OS或软件版本或机型区分，得到扩展名称到OS的名称的映射表
	 */
	public String[][] getSmsExpandToOS(String OsValue);

	/**
	 *  卡表从实际的OS或软件版本或机型区分，得到扩展名到实际名称的映射表
	 */
	public String[][] getSmsmore(String OsValue);

	/**
	 *  卡表从实际的OS或软件版本或机型区分，得到OS名称到扩展的名称的映射表
	 */
	public String getSmsOSToExpand(String[][] defaultMapData);

	/**
	 * @return 返回默认接听电话卡ID
	 */
	public String getCallDefaultIn(int simID);

	/**
	 * @return 返回默认拨出电话卡ID
	 */
	public String getCallDefaultOut(int simID);

	/**
	 * 卡表从实际的OS或软件版本或机型区分，得到扩展名称到OS的名称的映射表
	 */
	public String[][] getCallExpandToOS(String OsValue);

	/**
	 * 卡表从实际的OS或软件版本或机型区分，得到扩展名到实际名称的映射表
	 */
	public String[][] getCallmore(String OsValue);

	/**
	 * 卡表从实际的OS或软件版本或机型区分，得到OS名称到扩展的名称的映射表
	 */
	public String getCallOSToExpand(String[][] callOSToExMap);

	/**
	 * 对短信内容进行分段
	 */
	public Object getSmsFragmentText(String scAddress);

	public int getCurrentNetCard(Context c);

	public int getCurrentMobileState(Context c);

	public void onDestroy();

	/**
	 * These three values match the CALL_STATE_IDLE, RINGING and OFFHOOK numbers of
	 * android.telephony.TelephonyManager: 0, 1 and 2.
	 */
	public static final int CALL_STATE_IDLE = 0;
	public static final int CALL_STATE_RINGING = 1;
	public static final int CALL_STATE_OFFHOOK = 2;
	public static final int MOBILE_STATE_DISCONNECTED = 0;
	public static final int MOBILE_STATE_CONNECTED = 1;
	/**
	 * -1 is kept apart from 0 so that a failed read is not taken for a disconnected mobile link.
	 */
	public static final int MOBILE_STATE_CANNOT_GET = -1;
}
