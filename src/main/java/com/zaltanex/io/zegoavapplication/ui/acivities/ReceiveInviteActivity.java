/*
 * Shows an incoming video invite and lets the user accept or decline it. The InviteModel passed as
 * the "invite_model" extra supplies the inviter's name for the message. On accept it also supplies
 * the room ID and host ID, which are written into CurLiveInfo before GuestActivity starts in a new
 * task. Accepting, refusing and the back key all close this screen.
 */
package com.zaltanex.io.zegoavapplication.ui.acivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.InviteModel;
import com.zaltanex.io.zegoavapplication.ui.base.AbsBaseActivity;
import com.zaltanex.io.zegoavapplication.utils.StringUtils;

public class ReceiveInviteActivity extends AbsBaseActivity {
    private TextView invite_agree;
    private TextView invite_refuse;
    private InviteModel inviteModel;
    private TextView invite_msg;
    private TextView invite_title;


    @Override
    protected int getContentViewLayout() {
        return R.layout.receive_invite_dialog;
    }

    @Override
    protected void initExtraData(Bundle mBundle) {
        // The extra must be present, because initViews reads its name straight away.
        inviteModel = (InviteModel) getIntent().getSerializableExtra("invite_model");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        invite_agree = findViewById(R.id.invite_agree);
        invite_refuse = findViewById(R.id.invite_refuse);
        invite_msg = findViewById(R.id.invite_msg);
        invite_title = findViewById(R.id.invite_title);
        invite_msg.setText(inviteModel.getName() + "邀请你加入视频...");
        invite_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReceiveInviteActivity.this, GuestActivity.class);
                // The room and host IDs go into the shared CurLiveInfo, because the intent itself
                // carries only the optional extra value.
                CurLiveInfo.getInstance().setRoomId(inviteModel.getRoomId());
                CurLiveInfo.getInstance().setHostId(inviteModel.getId());
                try {
                    CurLiveInfo.getInstance().setRotation(0);
                    // The extra is passed on only when it is exactly "0"; an empty value or any
                    // other value is left off the intent. Exceptions here are ignored, so the
                    // guest screen still opens.
                    if (StringUtils.isNotEmpty(inviteModel.getExtra()) && inviteModel.getExtra().equals("0")) {
                        intent.putExtra("extra", inviteModel.getExtra());
                    }
                } catch (Exception e) {

                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing removes the invite screen, so pressing back from the guest screen does
                // not return to it.
                finish();
            }
        });
        invite_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadData(Bundle mBundle) {

    }

    @Override
    protected void initVariables(Bundle mBundle) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
