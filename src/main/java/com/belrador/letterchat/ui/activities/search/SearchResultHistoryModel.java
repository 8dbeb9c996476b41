/*
 * Serializable search-history entry holding one keyword; compareTo returns 0, so all entries rank
 * equal when sorted.
 */
package com.belrador.letterchat.ui.activities.search;

import java.io.Serializable;

public class SearchResultHistoryModel implements Serializable, ISearchResultModel {
    public String keyword;

    public SearchResultHistoryModel(String keyword) {
        this.keyword = keyword;
    }

    public SearchResultHistoryModel() {
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
