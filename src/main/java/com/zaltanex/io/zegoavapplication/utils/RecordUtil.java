/*
 * Process-wide recording switch and its display. init binds a handler and four views.
 * recordExchange flips isRecord and starts or stops a one-second tick that advances the counter
 * and blinks the ball. clear drops all of it when the screen goes away. init must run before
 * recordExchange, and again after clear, because both use the handler and views.
 */
package com.zaltanex.io.zegoavapplication.utils;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltanex.io.zegoavapplication.R;

import java.util.Locale;

/**
 * 录像状态与界面：录像按钮文字、计时和录像指示球. isRecord is the one recording flag the
 * screens read.
 */
public class RecordUtil {
    private static RecordUtil instance = new RecordUtil();
    public boolean isRecord = false;
    private Handler handler;
    private TextView recordButton;
    private TextView recordTime;
    private ImageView recordBall;
    private ImageView autoTip;
    private int seconds = 0;

    //每秒刷新一次计时，指示球闪烁
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            showTime();
            recordBall.setVisibility(recordBall.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            handler.postDelayed(this, 1000);
        }
    };

    private RecordUtil() {
    }

    public static RecordUtil getInstance() {
        return instance;
    }

    public void init(Handler handler, TextView recordButton, TextView recordTime, ImageView recordBall, ImageView autoTip) {
        this.handler = handler;
        this.recordButton = recordButton;
        this.recordTime = recordTime;
        this.recordBall = recordBall;
        this.autoTip = autoTip;
        showState();
    }

    /**
     * 切换录像状态：开始时从零计时，结束时停止计时
     */
    public void recordExchange() {
        isRecord = !isRecord;
        // Removing first keeps at most one tick chain alive; two chains would count two seconds
        // per real second.
        handler.removeCallbacks(tick);
        // When stopping, seconds is kept, so the final elapsed time stays on screen until the next
        // start resets it.
        if (isRecord) {
            seconds = 0;
            handler.postDelayed(tick, 1000);
        }
        showState();
    }

    /**
     * 页面销毁时停止计时并重置状态
     */
    public void clear() {
        if (handler != null) {
            // Callbacks are removed before handler is nulled, because a tick left pending would
            // later run against null views.
            handler.removeCallbacks(tick);
        }
        isRecord = false;
        seconds = 0;
        handler = null;
        recordButton = null;
        recordTime = null;
        recordBall = null;
        autoTip = null;
    }

    private void showState() {
        recordButton.setText(isRecord ? R.string.stop_record : R.string.start_record);
        recordBall.setVisibility(isRecord ? View.VISIBLE : View.INVISIBLE);
        autoTip.setVisibility(isRecord ? View.VISIBLE : View.GONE);
        showTime();
    }

    private void showTime() {
        // Example: 3725 seconds gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, shown as
        // 01:02:05; hours past 99 widen the first field.
        recordTime.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
