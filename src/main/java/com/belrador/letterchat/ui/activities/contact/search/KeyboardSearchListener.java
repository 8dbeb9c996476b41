package com.belrador.letterchat.ui.activities.contact.search;

import java.util.List;

/**
 * listening the searching result
 */
public interface KeyboardSearchListener {
	/**
	 * 
	 * @param searchResult 搜索结果
	 * @param noResult true: 无搜索结果, false: 有搜索结果
	 */
	void onSearchResult(List<ContactItemViewModel> searchResult, boolean noResult, String key);
	
}
