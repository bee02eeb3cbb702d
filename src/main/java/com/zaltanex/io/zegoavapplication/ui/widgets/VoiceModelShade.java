/*
 * A frame layout whose show and hide only switch its own visibility.
 */
package com.zaltanex.io.zegoavapplication.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 语音模式遮罩：语音通话时盖住视频画面
 */
public class VoiceModelShade extends FrameLayout {
    public VoiceModelShade(Context context) {
        super(context);
    }

    public VoiceModelShade(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so a hidden shade takes no layout space.
        setVisibility(GONE);
    }
}
