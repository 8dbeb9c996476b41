/*
 * Row in the thread_cursor table holding a cursor string for one thread in one account folder.
 * getFoler_thread_id rebuilds its key as accountID_folderTag_threadID on each call, so all three
 * must be set before saving.
 */
package com.belrador.letterchat.data;

import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;

@Table(name = "thread_cursor")
public class CMThreadCursor {

    @Column(isId = true, name = "folder_thread_id")
    private String foler_thread_id;

    @Column(name = "acc_id")
    public String accountID;
    @Column(name = "folder_tag")
    public String folderTag;
    @Column(name = "thread_id")
    public String threadID;
    @Column(name = "cursor")
    public String cursor;

    public String getFoler_thread_id() {
        foler_thread_id = accountID + "_" + folderTag + "_" + threadID;
        return foler_thread_id;
    }

    public void setFoler_thread_id(String foler_thread_id) {
        this.foler_thread_id = foler_thread_id;
    }
}
