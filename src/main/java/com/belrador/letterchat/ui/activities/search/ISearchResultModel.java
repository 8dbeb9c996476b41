/*
 * Marker type that makes each search result comparable with its own kind, for ordering.
 */
package com.belrador.letterchat.ui.activities.search;

public interface ISearchResultModel<T> extends Comparable<T> {
}
