/*
 * Runs as a started service. For each start request whose intent carries a LogModel under
 * "uploadLog", a new background thread converts that model's logs to a JSON string with GsonUtils
 * and then clears the static AvLogImpl.logs collection.
 */
package com.zaltanex.io.zegoavapplication.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zaltanex.io.zegoavapplication.Log.AvLogImpl;
import com.zaltanex.io.zegoavapplication.entities.LogModel;
import com.zaltanex.io.zegoavapplication.utils.GsonUtils;

public class LogService extends Service {
    private final  String TAG = LogService.class.getSimpleName(); ;

    /**
     * Returns null, so clients cannot bind to this service; it runs only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.e(TAG,"启动日志service");
    }
    @Override
    public int onStartCommand(final Intent  startIntent, int flags, int startId) {

        // The work runs on a new thread so onStartCommand, which Android calls on the main thread,
        // returns at once. Each start request spawns its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                 Log.e(TAG,"StartCommand");
                try {
                    // A null intent, or one without the "uploadLog" extra, skips all work.
                    if (startIntent != null &&
                            startIntent.hasExtra("uploadLog")) {
                        LogModel logModel =(LogModel)startIntent.getSerializableExtra("uploadLog");
                        String logsJson= GsonUtils.parseObjectToString(logModel.getLogs());
                        // The logs are cleared only after the conversion. If the cast or the
                        // conversion throws, control jumps to the catch and the logs stay in
                        // place.
                        AvLogImpl.logs.clear();
                    }
                }catch (Exception e){

                }
            }
        }).start();

        return super.onStartCommand(startIntent, flags, startId);
    }
}
