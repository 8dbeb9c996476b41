/*
 * Delivers a Handler's messages to a MessageHandler held only through a WeakReference. The handler
 * therefore does not keep its callback object alive, and messages that arrive after that object is
 * collected are dropped.
 */
package com.seltarix.lockscreen.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class StaticHandler extends Handler {

    public static interface MessageHandler{
        void handleMessage(Message msg);
    }

    private WeakReference<MessageHandler> mMessageHandlerReference;

    public StaticHandler(MessageHandler messageHandler , Looper looper) {
        super(looper);
        mMessageHandlerReference = new WeakReference<MessageHandler>(messageHandler);
    }

    /**
     * The super call runs Handler's default handling first, and the callback is used only if the
     * referent is still alive.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(mMessageHandlerReference != null){
            MessageHandler messageHandler = mMessageHandlerReference.get();
            if(messageHandler != null){
                messageHandler.handleMessage(msg);
            }
        }
    }
}
