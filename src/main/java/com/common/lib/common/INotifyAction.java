package com.common.lib.common;

/**
 * Broadcast actions. The library's own are here; an app adds its own in a class implementing
 * this.
 */
public interface INotifyAction {

    /**
     * Sent once AbsAppContext has finished asyncInitialize.
     */
    public final static String ACTION_APP_INITIALIZE_COMPLETE = "ACTION_APP_INITIALIZE_COMPLETE";

}
