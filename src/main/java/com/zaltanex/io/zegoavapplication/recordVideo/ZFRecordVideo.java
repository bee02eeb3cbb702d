package com.zaltanex.io.zegoavapplication.recordVideo;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zaltanex.io.zegoavapplication.utils.RecordUtil;

import java.util.Objects;

/**
 * 录制视频单例
 */
public class ZFRecordVideo {
    private Context context; //上下文
    private Boolean state=false;  //视频录制状态   true 开启录制  false 未开启
    private static ZFRecordVideo instence=new ZFRecordVideo();  //视频录制实例
    private Integer currentNumb=0;
    private Integer roomNumb=0;
    private Boolean  alerted=false;

    public static  ZFRecordVideo getInstence(){
        return instence;
    }
    /**
     * 显示开始录制视频窗口
     */

    public void showModal(){
        // The prompt appears only when recording is off, no prompt is already pending, and the
        // current count equals the room count. Objects.equals compares the Integer values, so
        // counts outside the small cached range still match.
        if(!getState()&&!getAlerted()&& Objects.equals(getCurrentNumb(), getRoomNumb())){
            // This is set before the dialog is built so repeated calls cannot stack prompts. It
            // stays true after either button until ondistry resets it.
            setAlerted(true);
            // The context must be set through setContext before this call. The singleton keeps a
            // reference to it until it is replaced or ondistry drops it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage("是否开始录像");
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("开始录像", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the confirm button toggles recording. Cancel just closes the dialog.
                    RecordUtil.getInstance().recordExchange();
                }
            });
            builder.show();
        }
    }
    /**
     * 页面销毁时重置提示状态和人数
     */
    public void ondistry(){
        // Resetting these fields lets the next page prompt again. Both counts go back to 0, so
        // they are equal until one of them is set. The destroyed page's context is dropped.
        setContext(null);
        setAlerted(false);
        setRoomNumb(0);
        setCurrentNumb(0);
    }

    /**
     * 获取视频录制状态
     * @return
     */
    public  Boolean getState(){
        // The state is read from RecordUtil, not from the local state field.
        return RecordUtil.getInstance().isRecord;
    }
    public Integer getCurrentNumb() {
        return currentNumb;
    }

    public void setCurrentNumb(Integer currentNumb) {
        this.currentNumb = currentNumb;
    }

    public Integer getRoomNumb() {
        return roomNumb;
    }

    public void setRoomNumb(Integer roomNumb) {
        this.roomNumb = roomNumb;
    }
    private ZFRecordVideo(){

    }
    public Context getContext() {
        return context;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getAlerted() {
        return alerted;
    }

    public void setAlerted(Boolean alerted) {
        this.alerted = alerted;
    }
}
