/*
 * Feeds a RecyclerView with one row per UserModel, showing the user's name (or the id when the
 * name is empty) and a button whose label follows the user's status. Tapping the button for an
 * offline user sends an invite request through OKhttpHelper, then shows a toast. The request uses
 * an id built from the user's id and the current live info's prefix. setDatas swaps in a new list
 * with the current user taken out and redraws every row.
 */
package com.zaltanex.io.zegoavapplication.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.constants.Constants;
import com.zaltanex.io.zegoavapplication.entities.CurLiveInfo;
import com.zaltanex.io.zegoavapplication.entities.UserModel;
import com.zaltanex.io.zegoavapplication.utils.OKhttpHelper;
import com.zaltanex.io.zegoavapplication.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Binds each UserModel row to a name label and an invite button. Rows come from the constructor's
 * list until setDatas replaces them.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Holds the caller's own list as passed to the constructor; setDatas later replaces it with a
     * private copy.
     */
    private List<UserModel> mDatas;
    private LayoutInflater mLayoutInflater;

    public UserAdapter(Context context, List<UserModel> datas) {
        mContext = context;
        mDatas = datas;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public UserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mLayoutInflater.inflate(R.layout.item_user_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserAdapter.MyViewHolder holder, int position) {
        // Holders are recycled, so binding runs again for each reuse; the listener below is set
        // anew each time and captures this position's userModel.
        final UserModel userModel = mDatas.get(position);
        Log.i("+++invite2", userModel.toString());
        holder.tv.setText(StringUtils.isEmpty(userModel.userName) ? userModel.userID : userModel.userName);
        // Only status 0 reads as online; any other value, including one that is neither 0 nor 1,
        // gets the invite label.
        holder.invite.setText(userModel.status == Constants.userStatus.ON_LINE.getValue() ? "在线" : "点击邀请");
        holder.invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 1 sends an invite, so a row whose status is outside 0 and 1 shows
                // the invite label but does nothing when tapped.
                if (userModel.status == Constants.userStatus.OFF_LINE.getValue()) {
                    HashMap<String, String> map = new HashMap<>();
                    String userId = userModel.userID;
                    String partyPrefix = CurLiveInfo.getInstance().getPrefix() + "party-";
                    // prefix + "party-" is cut off as a whole; an id without it is sent as it is.
                    String partyID = userId.startsWith(partyPrefix) ? userId.substring(partyPrefix.length()) : userId;
                    // For example, with prefix "ab" the id "abparty-7" sends "7", while "party-7"
                    // is sent unchanged.
                    map.put("targetId", partyID);
                    OKhttpHelper.getInstance().inviteParty(map, new OKhttpHelper.OKhttpCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {

                        }

                        @Override
                        public void onFailure(String msg) {
                            Log.e("+++PartyName error", msg);
                        }
                    });
                    // The toast appears as soon as the request is started, before either callback
                    // runs, so it shows even when the request later fails.
                    Toast.makeText(mContext, R.string.invite_has_send, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public void setDatas(List<UserModel> datas) {
        UserModel currentUser = new UserModel();
        for (UserModel user : datas) {
            // A null userID in any row throws here; the loop keeps the last row whose id matches
            // the current live id.
            if (user.userID.equals(CurLiveInfo.getInstance().getId())) {
                currentUser = user;
            }
        }
        // This removes the matched entry from the caller's own list before the copy is made;
        // List.remove drops just one equal entry.
        if (datas.contains(currentUser)) {
            datas.remove(currentUser);
        }
        mDatas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private Button invite;
        private TextView tv;
        private LinearLayout item_body;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            invite = itemView.findViewById(R.id.invite);
            item_body = itemView.findViewById(R.id.item_body);
        }
    }
}
