/*
 * Sends OTA packets on the handler's thread: for message code 1 it passes the bytes in msg.obj and
 * Update's static dataIndex to the chat service sender's upDateOta, and other codes are ignored.
 */
package com.example.bletohud.bleDevice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class  MyHandler extends Handler {
    /**
     * Held weakly, so once the context has been collected, incoming messages are dropped.
     */
    private final WeakReference<Context> mContext;


    MyHandler(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Context context = mContext.get();
        if (context != null) {
            switch (msg.what) {
                case 1:
                    Update.mChatService.getSender().upDateOta((byte[]) msg.obj, Update.dataIndex);
                    break;
                default:
                    break;
            }
        }
    }
}
