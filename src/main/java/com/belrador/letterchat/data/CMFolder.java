/*
 * Plain serializable holder for a folder's name, tag, flag, unread count and paging cursor.
 */
package com.belrador.letterchat.data;

import java.io.Serializable;

public class CMFolder implements Serializable {
    public String folder;
    // 全名称
    public String folderTag;
    public boolean flagged;
    // 未读邮件数量
    public int unReadCount;
    public String cursor;
}
