package com.belrador.letterchat.ui.activities.contact.search;

/**
 * search model, which can be doSearch and can be shown in result
 */
public interface ISearchModel{
}
