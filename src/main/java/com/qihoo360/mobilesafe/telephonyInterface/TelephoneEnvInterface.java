package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Intent;
import android.net.Uri;

/**
 * 不同的Tele服务环境，采取的行为不一致
 */

public interface TelephoneEnvInterface {
	/**
	 * Interface fields are implicitly static final and are inherited. TelephoneEnv therefore logs
	 * under this tag without qualifying it.
	 */
	public static final String TAG = "TelephoneEnvInterface";

	// Intent中卡序号的extra键
	public static final String CARD_INDEX_EXTRA = "card_index_extra";


	/**
	 * 卡ID。这里只区分第一卡和第二卡，不论它们是GSM还是CDMA
	 */
	public static final int CARD_UNKNOWN = -1;
	/**
	 * Card IDs are 0-based slot indexes. CARD_UNKNOWN (-1) lies outside that range.
	 */
	public static final int CARD_ID1 = 0;
	public static final int CARD_ID2 = 1;

	/**
	 * 卡的工作制式(GSM,CDMA,未知
	 */
	public static final int CARDTYPE_UNKNOWN = 4;

	/**
	 * 卡的工作制式(GSM,CDMA,未知
	 */
	public static final int CARDTYPE_CDMA = 0;
	/**
	 * CARDTYPE_CARD1 and CARDTYPE_CARD2 share a numbering space with the radio types. A
	 * getCardType result can describe a slot instead of GSM or CDMA. CARDTYPE_UNKNOWN is 4, not
	 * -1, so it cannot be tested the same way as CARD_UNKNOWN.
	 */
	public static final int CARDTYPE_GSM = 1;
	public static final int CARDTYPE_CARD1 = 2;
	public static final int CARDTYPE_CARD2 = 3;



	public abstract int convertSMSCardIDInt(int nCardID);

	public abstract int convertSMSCardIDString(String CardID);

	public abstract int convertCallCardIDInt(int nCardID);

	public abstract int convertCallCardIDString(String CardID);

	public abstract int backSMSCardIDInt(int mCard);

	public abstract String backSMSCardIDString(int mCard);

	public abstract int backCallCardIDInt(int mCard);

	public abstract String backCallCardIDString(String mCard);

	/**
	 * 获得卡的个数
	 */
	public abstract int getCardCount();

	/**
	 * 是否采取一卡通的方式
	 */
	public abstract boolean getTelephoneShare();

	/**
	 * 获得卡的模式（CDMA或GSM
	 */
	public abstract int getCardType(int cardID);

	/**
	 * 获得去电的卡ID
	 */
	public abstract int getOutCallCardID(Intent SMSintent);

	/**
	 * 获得来电的卡ID
	 */
	public abstract int getInCallCardID(Intent CallIntent);

	/**
	 * 获得短信的卡数据库列代表
	 */
	int getSystemSMSColumnType();

	/**
	 * 获得系统通话记录使用SUBSCRIPTION还是SIM_ID
	 */
	int getSystemCallColumnType();

	/**
	 * 获得短信的卡名称
	 */
	public abstract String getSysSMSColumnName();

	/**
	 * 获得通话的卡名称
	 */
	public abstract String getSysCallColumnName();

	/**
	 * 获得数据连接的配置Intent
	 */
	public abstract Intent getDataConnectionIntent();

	/**
	 * 获得apn配置Intent
	 */
	public abstract Intent getApnSetIntent();

	/**
	 * 网络流量模块是否写入同一个文件
	 */
	public abstract boolean getIsNetTrafficWriteToTheSameFile();

	/**
	 * get operatorNumeric for the card
	 * @param simId 
	 * @return string for operator
	 */
	public abstract String getOperatorNumeric(int simId);

	/**
	 * get carriers for cards
	 * @param simId 
	 * @return uri for carriers
	 */
	public abstract Uri getCarrierUri(int simId);

	/**
	 * get preferred apn for cards
	 * @param simId 
	 * @return uri for preferred apn
	 */
	public abstract Uri getPreferAPNUri(int simId);
}
