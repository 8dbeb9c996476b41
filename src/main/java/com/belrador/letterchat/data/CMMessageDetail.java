/*
 * Row in the message_detail table holding one message's content, content type and size, keyed by
 * message id and tagged with its account.
 */
package com.belrador.letterchat.data;

import com.common.lib.database.annotation.Column;
import com.common.lib.database.annotation.Table;

/**单独的邮箱存储类，可能非常大*/
@Table(name = "message_detail")
public class CMMessageDetail {
    @Column(isId = true,name = "msgid")
    public String msgId;

    @Column(name = "accid")
    public String account;

    @Column(name = "content")
    public String content;

    @Column(name = "contenttype")
    public String contentType;

    @Column(name = "size")
    public long size;
}
