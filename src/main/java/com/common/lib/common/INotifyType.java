package com.common.lib.common;

/**
 * Broadcast type numbers. Types start at 0x100000; an app adds its own in a class implementing
 * this.
 */
public interface INotifyType {

    /**
     * Plain notice with no result attached.
     */
    public final static int TYPE_NORMAL = 0x100000;

}
