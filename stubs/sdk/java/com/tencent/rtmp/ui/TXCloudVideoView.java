// Stand-in for the Tencent TRTC SDK's TXCloudVideoView: a FrameLayout that holds the view a stream
// is rendered into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void addVideoView(TextureView textureView) {
        addView(textureView);
    }
}
