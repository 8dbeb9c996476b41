/*
 * Serializable holder for two long byte counts that the data-saving screen fills from a JSON
 * response by matching field names; toString prints both values.
 */
package com.belrador.letterchat.ui.activities.setting.datasaving;

import java.io.Serializable;

public class DataSaveItemModel implements Serializable{
    public long data_used_by_our_app;

    public long data_used_if_get_raw_emails;

    @Override
    public String toString() {
        return "DataSaveItemModel{" +
                "data_used_by_our_app=" + data_used_by_our_app +
                ", data_used_if_get_raw_emails=" + data_used_if_get_raw_emails +
                '}';
    }
}
