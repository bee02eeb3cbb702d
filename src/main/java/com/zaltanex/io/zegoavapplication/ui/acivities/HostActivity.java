/*
 * Runs the host side of a live video room. It marks the shared session as host and builds the
 * recording controls, the invite user list and the court-assistance button on top of the base talk
 * screen. It then logs into the room whose ID is held in CurLiveInfo. After a successful login it
 * publishes its own stream, plays every stream already in the room and keeps a stream-to-user map.
 * Recording and assistance are switched through server requests in OKhttpHelper, and their results
 * are posted back to the UI thread before any view changes. The shared singletons are reset and
 * the room is left when the activity is destroyed.
 */
package com.zaltanex.io.zegoavapplication.ui.acivities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltanex.io.zegoavapplication.Log.AVLog;
import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.adapter.UserAdapter;
import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.UserModel;
import com.zaltanex.io.zegoavapplication.interfaces.StreamCallback;
import com.zaltanex.io.zegoavapplication.presenters.BizLivePresenter;
import com.zaltanex.io.zegoavapplication.recordVideo.ZFRecordVideo;
import com.zaltanex.io.zegoavapplication.utils.GsonUtils;
import com.zaltanex.io.zegoavapplication.utils.OKhttpHelper;
import com.zaltanex.io.zegoavapplication.utils.RecordUtil;
import com.zaltanex.io.zegoavapplication.utils.ViewUtils;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主播角色
 */

public class HostActivity extends BaseVideoTalkActivity {
    private static final String TAG = HostActivity.class.getSimpleName();
    protected ImageButton call_model;
    protected LinearLayout host_bottom_first;

    /**
     * 跳转主播界面
     *
     * @param activity 跳转的界面
     */
    public static void actionStart(Activity activity) {
        // No extras are attached: the room and user data are read from the CurLiveInfo singleton
        // later, so it must be filled in before this is called.
        Intent startIntent = new Intent(activity, HostActivity.class);
        activity.startActivity(startIntent);
    }


    @Override
    protected void initExtraData(Bundle mBundle) {
        // Records the host role in the shared CurLiveInfo singleton, which onDestroy clears again.
        CurLiveInfo.getInstance().setRole(Constants.ROLE_HOST);
        AVLog.e(TAG, "initExtraData");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // ZFRecordVideo gets this activity's context before showModal, and onDestroy releases it
        // with ondistry.
        ZFRecordVideo.getInstence().setContext(context);
        ZFRecordVideo.getInstence().showModal();
        // RecordUtil holds the recording flag (isRecord) and drives the record button, timer text,
        // ball and tip images through mHandler; recordAction switches it with recordExchange.
        RecordUtil.getInstance().init(mHandler, (TextView) $(R.id.record_button), (TextView) $(R.id.record_time), (ImageView) $(R.id.record_ball), (ImageView) $(R.id.auto_tip));
        // When the presenter reports a stream update, the assistance button gets its request label
        // back and becomes clickable again. This undoes the disabled state left after a successful
        // request.
        BizLivePresenter.getInstance().setStreamUpdate(new StreamCallback() {
            @Override
            public void onStreamUpdated() {
                helpMediate.setText("申请法院协助");
                helpMediate.setClickable(true);
            }
        });
        try {
            user_list = (LinearLayout) $(R.id.user_list);
            recyclerView = (RecyclerView) $(R.id.recyclerView);
            helpMediate = (TextView) $(R.id.help_mediate);
            inviteParty = (TextView) $(R.id.invite_party);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter starts with a copy of the user map's current values. The invite button
            // gives it a fresh copy each time the list is opened.
            ulistAdapter = new UserAdapter(this, new ArrayList<>(CurLiveInfo.getInstance().getUserMap().values()));
            recyclerView.setAdapter(ulistAdapter);
        } catch (Exception e) {
            // A failed view lookup is only logged, not rethrown.
            Log.v("++++++Exception", e.toString());
        }
        $(R.id.record_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle. When not recording, recording may start only if at least one
                // party is online; otherwise a warning dialog opens whose only button closes it.
                // When already recording, a stop request is sent.
                if (!RecordUtil.getInstance().isRecord) {
                    if (leastOnePartyOnline) {
                        recordAction(true);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.record_tips);
                        builder.setTitle(R.string.start_record_warning);
                        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else
                    recordAction(false);

            }
        });
        helpMediate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before applying for assistance, and No just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.insure_invite_help);
                builder.setTitle("");
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The button is disabled and relabelled before the request goes out, so
                        // more taps cannot send a second request while one is pending.
                        helpMediate.setText(R.string.inviting_mediate);
                        helpMediate.setClickable(false);
                        //申请协助调解
                        OKhttpHelper.getInstance().applyAssist(new OKhttpHelper.OKhttpCallback() {
                            @Override
                            public void onFailure(String e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the server message is toasted, and the button
                                        // gets its original label back and becomes clickable so
                                        // the user can retry.
                                        Toast.makeText(HostActivity.this, e, Toast.LENGTH_SHORT).show();
                                        helpMediate.setText(R.string.help_mediate);
                                        helpMediate.setClickable(true);
                                    }
                                });

                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the button stays disabled with the sent
                                        // label; only the stream update callback set earlier in
                                        // this method makes it clickable again.
                                        helpMediate.setText(R.string.has_send_invite);
                                        helpMediate.setClickable(false);
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        inviteParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the list reloads the adapter from a new copy of CurLiveInfo's user map,
                // so users added since the last view appear. Tapping again hides the list with
                // GONE.
                if (user_list.getVisibility() != View.VISIBLE) {
                    ViewUtils.setHidden(user_list, View.VISIBLE);
                    List<UserModel> list = new ArrayList<>(CurLiveInfo.getInstance().getUserMap().values());
                    Log.i(TAG, "+++invite" + list);
                    ulistAdapter.setDatas(list);
                    ViewUtils.setShow(user_list);
                } else {
                    ViewUtils.setHidden(user_list, View.GONE);
                }
            }
        });
        $(R.id.invite_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always hides the list, the same as a second tap on the invite button.
                ViewUtils.setHidden(user_list, View.GONE);
            }
        });

    }

    @Override
    protected void initVariables(Bundle mBundle) {
        super.initVariables(mBundle);
    }

    @Override
    protected void doBusiness(Bundle mBundle) {
        super.doBusiness(mBundle);

        //主播登录房间
        mRoomID = CurLiveInfo.getInstance().getRoomId();
        AVLog.e(TAG, getString(R.string.myself, getString(R.string.start_to_login_room, mRoomID)));
        mZegoLiveRoom.loginRoom(mRoomID, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                AVLog.e(TAG, "onLoginCompletion 登录房间成功回调 errorCode:" + errorCode + ",zegoStreamInfos：" + GsonUtils.parseObjectToString(zegoStreamInfos));
                // An error code of 0 is success. The host's own stream ID and title are then taken
                // from CurLiveInfo and publishing starts before the existing streams are played.
                if (errorCode == 0) {
                    mPublishStreamID = CurLiveInfo.getInstance().generatePublishStreamID();
                    mPublishTitle = CurLiveInfo.getInstance().getPublishStreamTitle();
                    startPublish();
                    // A null or empty array means no one else is streaming, so only the host's own
                    // stream runs. Each existing stream is played and stored by streamID in
                    // mMapStreamToUser, and a repeated ID overwrites the earlier entry.
                    if (zegoStreamInfos != null && zegoStreamInfos.length > 0) {
                        for (ZegoStreamInfo zegoStreamInfo : zegoStreamInfos) {
                            startPlay(zegoStreamInfo.streamID, zegoStreamInfo.userID, zegoStreamInfo.userName);
                            mMapStreamToUser.put(zegoStreamInfo.streamID, zegoStreamInfo);
                        }
                    }
                } else {
                    //主播登录房间失败
                    loginFailure(HostActivity.this, mRoomID);
                }
            }
        });
    }

    @Override
    protected void showAutoRecordTimer() {
        try {
            if (!RecordUtil.getInstance().isRecord) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordAction(true);
                    }
                });

            }
        } catch (Exception e) {
            Log.v("++++++Exception", e.toString());
        }
    }

    /**
     * Sends a start request (true) or a stop request (false). RecordUtil.recordExchange runs only
     * in the success callbacks, so the local recording state changes only after the server accepts
     * the request. Results arrive through OKhttpHelper callbacks and are moved to the UI thread
     * before they touch views.
     */
    private void recordAction(boolean isRecord) {
        AVLog.e(TAG, "+++是否开启录像" + isRecord);
        if (isRecord) {
            OKhttpHelper.getInstance().requestStartRecord(new OKhttpHelper.OKhttpCallback() {
                @Override
                public void onFailure(final String e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AVLog.e(TAG, "+++录像请求失败" + e);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.record_request_error);
                            builder.setTitle(R.string.request_error_warning);
                            // The retry button calls recordAction(true) again, which sends a new
                            // start request; every further failure brings this dialog back.
                            builder.setPositiveButton(R.string.record_tip, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    recordAction(true);
                                }
                            });
                            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AVLog.e(TAG, "+++录像请求成功");
                            //请求开启录像 成功
                            RecordUtil.getInstance().recordExchange();
                        }
                    });
                }
            });
        } else {
            OKhttpHelper.getInstance().requestEndRecord(new OKhttpHelper.OKhttpCallback() {
                @Override
                public void onFailure(final String e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //请求结束录像失败
                            Toast.makeText(HostActivity.this, e, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //请求结束录像成功
                            RecordUtil.getInstance().recordExchange();
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // After the base class teardown, the recorder, the recording state and the shared session
        // are reset, so none of them carries into the next screen that uses these singletons. Then
        // the room is left.
        super.onDestroy();
        ZFRecordVideo.getInstence().ondistry();
        RecordUtil.getInstance().clear();
        CurLiveInfo.getInstance().clear();
        mZegoLiveRoom.logoutRoom();
    }
}
