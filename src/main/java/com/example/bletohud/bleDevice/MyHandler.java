package com.example.bletohud.bleDevice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class  MyHandler extends Handler {
    private final WeakReference<Context> mActivity;
    private byte[] bytes;


    MyHandler(Context activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Context activity = mActivity.get();
        if (activity != null) {
            switch (msg.what) {
                case 1:
                    bytes= (byte[]) msg.obj;
                    Update.mChatService.getSender().upDateOta(bytes, Update.dataIndex);
                    break;
                default:
                    break;
            }
        }
    }
}
