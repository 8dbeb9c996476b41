/*
 * Holds one contact or group entry for the search list, together with the per-search match state
 * that SearchSupport fills in and SearchResultLayout reads. That state is how the entry matched
 * (foundWay), the highlight positions (indexs, nameIndexs), the matched text (group), a sort
 * position and cached spans. compareTo orders results by match kind and then by position. equals
 * and hashCode identify an entry by email and id only, so match state is ignored.
 */
package com.belrador.letterchat.ui.activities.contact.search;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.belrador.letterchat.ui.activities.search.ISearchResultModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class ContactItemViewModel implements Serializable, IRecyclerItem, ISearchResultModel<ContactItemViewModel> {

	public String name;// 名字
	/**
	 * Set to one of the FOUND_WAY constants below. compareTo sorts by it in ascending order, so
	 * number matches come before name, email and unmatched entries.
	 */
	public int foundWay = FOUND_WAY_NONE;// 搜索内容匹配方式
	public static final int FOUND_WAY_NUM = 1;// 号码
	public static final int FOUND_WAY_NAME = 2;// 名字
	public static final int FOUND_WAY_EMAIL = 3;// 邮箱
	public static final int FOUND_WAY_NONE = 4;// 匹配方式默认值

	public String pyname;// 拼音用于搜索,去掉空格

	public String showPYName; // 拼音显示在界面上
	public String group;

	public int[] indexs;
	public int sortIndex = -1;

	public ArrayList<Integer> nameIndexs;// 搜索名字的下标

	/**
	 * Highlighted texts built and cached by SearchResultLayout. They are transient, so they are
	 * left out when the object is serialized.
	 */
	public transient SpannableStringBuilder pySpan, nameSpan, emailSpan;

	public long modelType;

	public String email;

	public String id;
	public ISearchModel model;

	public ContactItemViewModel() {
	}

	public ContactItemViewModel(String id, String name, String email, String pinyinForShow, String pinyinForSearch, int modelType) {
		this.name = name;
		this.group = "";
		this.showPYName = pinyinForShow;
		this.pyname = pinyinForSearch;
		this.modelType = modelType;
		this.email = email;
		this.id = id;
	}

	/**
	 * Clears match text, pinyin positions and cached spans before the model is reused; nameIndexs,
	 * sortIndex and foundWay are kept.
	 */
	public void reset(){
		group = null;
		indexs = null;
		emailSpan = null;
		pySpan = null;
		nameSpan = null;
	}

	@Override
	public String toString() {
		return "ContactItemViewModel [name=" + name + ", foundWay=" + foundWay + ", pyname=" + pyname + ", showPYName=" + showPYName + ", group=" + group + ", indexs="
				+ Arrays.toString(indexs) + ", sortIndex=" + sortIndex + ", nameIndexs=" + nameIndexs + ", id=" + id + "]";
	}

	@Override
	public int compareTo(ContactItemViewModel another) {
		if (this.foundWay == another.foundWay) {
			switch (foundWay) {
			case FOUND_WAY_NUM:
			case FOUND_WAY_EMAIL:
				// For number and email matches the earlier match position wins; for example,
				// sortIndex 0 sorts before sortIndex 5.
				return sortIndex - another.sortIndex;
			case FOUND_WAY_NAME:
				if (!TextUtils.isEmpty(this.name)) {
					// Names whose first character passes CharUtil.isUpperChar sort first. After
					// that, fewer name highlights sort first, then the first differing highlight
					// position or pinyin letter decides.
					boolean flag = CharUtil.isUpperChar(this.name.charAt(0));
					boolean flag2 = CharUtil.isUpperChar(another.name.charAt(0));
					if (flag && !flag2) {
						return -1;
					} else if (!flag && flag2) {
						return 1;
					}
					int res = nameIndexs.size() - another.nameIndexs.size();
					if (res == 0) {
						int size = indexs.length;
						for (int i = 0; i < size; i++) {
							res = indexs[i] - another.indexs[i];
							if (res != 0) {
								break;
							}
							res = pyname.charAt(indexs[i]) - another.pyname.charAt(indexs[i]);
							if (res != 0) {
								break;
							}
						}
						if (res == 0) {
							res = pyname.charAt(indexs[0]) - another.pyname.charAt(indexs[0]);
						}
						
					}
					return res;
				}
				return 0;
			default:
				return 0;
			}
		} else {
			return foundWay - another.foundWay;
		}

	}

	/*
	 * == 是判断两个变量或实例是不是指向同一个内存空间,equals是判断两个实例的内容是不是相等 equals()相等的两个实例hashcode一定相等,反之则不然;
	 * hashcode相等的两个实例不一定equals为true hashCode()不相等的两个实例,equals必为false
	 */
	/*
	 * 对象相等
	 * 
	 * 1.相同对象 2.根据email、id判断
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ContactItemViewModel that = (ContactItemViewModel) o;
		// Two entries are equal when their emails and their ids are each equal or both null;
		// hashCode combines the same two fields, so equal entries hash alike.
		boolean b = (email != null ? email.equals(that.email) : that.email == null) && (id != null ? id.equals(that.id) : that.id == null);
		return b;
	}

	/*
	 * 对象的hashCode 相同对象,值相等
	 */
	@Override
	public int hashCode() {
		int result;
		result = email != null ? email.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		return result;
	}
	
	public static final int TYPE_CONTACT = 0;// 联系人
	public static final int TYPE_GROUP = 1;// 分组
	public static final int TYPE_PHONE_CONTACT = 2;// cc下的联系人

	@Override
	public int getRecyclerItemType() {
		int type;
		// Maps modelType to a recycler view type: 0 gives 3, 1 gives 7, 2 gives 10, and any other
		// value falls back to 3.
		if (modelType == TYPE_CONTACT) {
			type = 3;
		} else if (modelType == TYPE_GROUP) {
			type = 7;
		} else if (modelType == TYPE_PHONE_CONTACT){
			type = 10;
		} else {
			type = 3;
		}
		return type;
	}


}
