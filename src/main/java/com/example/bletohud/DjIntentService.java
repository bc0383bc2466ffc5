/*
 * An IntentService that receives Intents and does nothing with them. The public no-arg constructor
 * passes a fixed worker name to the private one.
 */
package com.example.bletohud;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class DjIntentService extends IntentService {

    /**
     * 系统创建服务时调用，需要公开的无参构造。
     */
    public DjIntentService() {
        this("DjIntentService");
    }

    private DjIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }


}
