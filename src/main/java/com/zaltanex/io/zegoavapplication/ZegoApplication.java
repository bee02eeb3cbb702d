/*
 * Keeps the application context in a static field. init installs CrashHandler unless CurLiveInfo
 * is in test mode and then starts LogService. Toasts, SDK init and log upload read
 * sApplicationContext, so init must run first.
 */
package com.zaltanex.io.zegoavapplication;

import android.content.Context;
import android.content.Intent;

import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.service.LogService;

public class ZegoApplication {


    private static ZegoApplication instance = new ZegoApplication();
    private ZegoApplication(){
    }

    public static ZegoApplication getInstance(){
        return instance;
    }
    public static Context sApplicationContext;

    Thread.UncaughtExceptionHandler mDefaultHandler;
    public void init(Context context){
        sApplicationContext = context;
        if (!CurLiveInfo.getInstance().test) {
            CrashHandler.getInstance().init(sApplicationContext);
        }
        try {
            Intent service = new Intent(sApplicationContext, LogService.class);
            // A failure to start the service is printed and ignored.
            sApplicationContext.startService(service);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }
}
