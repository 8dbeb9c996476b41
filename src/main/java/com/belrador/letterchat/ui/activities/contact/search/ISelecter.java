package com.belrador.letterchat.ui.activities.contact.search;

import java.util.List;

/**
 * Type is CHECK_TYPE_SINGLE or CHECK_TYPE_MUTIL. Entries in the unenable list show the hintRId
 * string when clicked in the list.
 */
public interface ISelecter {
	// 提供了单选和多选的方法

	/**
	 * 选择方式；0：单选；1：多选
	 */
	int CHECK_TYPE_SINGLE = 0, CHECK_TYPE_MUTIL = 1;

	/**
	 * 设置选择结果集
	 * 
	 */
	void setCheckedResultSet(List<ContactItemViewModel> checkedList);

	/**
	 * 设置不可选结果集
	 * 
	 */
	void setCheckedResultSetUnenable(List<ContactItemViewModel> unenableList);

	/**
	 * 设置选择方式
	 * 
	 * @param type
	 *            可选项同selectType的CHECK_TYPE_SINGLE（单选）和CHECK_TYPE_MUTIL（多选）
	 */
	void setType(int type);

	/**
	 * 获取选择方式
	 * 
	 * @return 可选项同selectType的CHECK_TYPE_SINGLE（单选）和CHECK_TYPE_MUTIL（多选）
	 */
	int getType();

	/**
	 * 设置限制选择数量
	 * 
	 * @param countLimit
	 */
	void setCountLimit(int countLimit);

	/**
	 * 设置不可用对象被list点击后的提示框的内容
	 * 
	 * @param hintRId
	 *            提示框的内容，为一个R.string的id
	 */
	void setUnenableItemHint(int hintRId);

}
