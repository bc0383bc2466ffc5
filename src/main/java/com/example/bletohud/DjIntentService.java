package com.example.bletohud;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class DjIntentService extends IntentService {

    /**
     * The name goes to IntentService, which uses it to name its worker thread.
     */
    private DjIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }


}
