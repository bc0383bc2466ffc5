package com.example.bletohud.bleDevice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class  MyHandler extends Handler {
    private final WeakReference<Context> mActivity;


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
                    Update.mChatService.getSender().upDateOta((byte[]) msg.obj, Update.dataIndex);
                    break;
                default:
                    break;
            }
        }
    }
}
