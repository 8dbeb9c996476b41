/*
 * Callbacks that search result views use to report taps, history actions, thread opens and paging
 * requests to their host.
 */
package com.belrador.letterchat.ui.activities.search;

import com.belrador.letterchat.data.CMMessage;

public interface OnSearchResultClickListener {

    void onEmailShowAll(String keyword, String from);

    void onContactShowAll();

    void onHistorySearch(int position);

    void clearHistorySearch();

    void onClickThreadDetail(int position, CMMessage message);

    void onLoadMoreFromServer(int emailsOffSet);

    void onLoadMore();
}
