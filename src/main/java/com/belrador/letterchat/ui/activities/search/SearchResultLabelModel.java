/*
 * Serializable list entry describing a labelled row by type and name, with an optional action code
 * and state. compareTo returns 0, so every instance ranks equal when sorted.
 */
package com.belrador.letterchat.ui.activities.search;

import java.io.Serializable;

public class SearchResultLabelModel implements Serializable, ISearchResultModel {
    /**
     * Codes stored in action; constructors without an action argument leave it at 0, which matches
     * none of them.
     */
    public static final int ACTION_CONTACT = 10;
    public static final int ACTION_GROUP = 11;
    public static final int ACTION_EMAIL = 12;
    public int type;
    public String name;
    public int action;
    public int state;

    public SearchResultLabelModel(int type) {
        this.type = type;
    }

    public SearchResultLabelModel(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public SearchResultLabelModel(int type, String name, int action) {
        this.type = type;
        this.name = name;
        this.action = action;
    }

    /**
     * Same fields as the three-argument constructor plus state, which otherwise stays 0.
     */
    public SearchResultLabelModel(int type, String name, int action, int state) {
        this.type = type;
        this.name = name;
        this.state = state;
        this.action = action;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
