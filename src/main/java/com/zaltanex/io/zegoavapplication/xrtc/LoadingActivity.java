/*
 * Starts a session from a fixed JSON string on the loading screen. It initializes the application,
 * then parses the string into the mediator's id, name, room, addresses, token and participant
 * list. It stores these through OperateTrain.initInfo before calling joinRoom, so the session is
 * already recorded when the host screen opens. If a field is missing or has the wrong type, setup
 * stops, the stack trace is printed and the loading layout stays on screen.
 */
package com.zaltanex.io.zegoavapplication.xrtc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltanex.io.zegoavapplication.R;
import com.zaltanex.io.zegoavapplication.ZegoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // The launcher is the app's start: logging (LogService) and the crash handler come up here.
        ZegoApplication.getInstance().init(getApplicationContext());
        String data = "{\"roomid\":\"6957366\",\"users\":[\"100030771\",\"100030772\"],\"isShowAssistBtn\":true,\"mediatorId\":\"44119\",\"isGrayTest\":false,\"idNames\":[{\"userId\":\"100030771\",\"name\":\"申请人-阿三\"},{\"userId\":\"100030772\",\"name\":\"被申请人-啊四\"}],\"token\":\"TOKEN_PLACEHOLDER\",\"name\":\"测试员\",\"courtCode\":-1,\"TjsEnv\":\"dev\",\"videoBaseUrl\":\"http://192.168.60.236:7000\",\"tjsBaseUrl\":\"http://192.168.60.128:1919\"}";
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Only the exact value "dev" counts as the test environment. Any other value,
            // including a different case, gives false, and initInfo then uses the "tjs-" prefix
            // instead of "tjstest-".
            boolean isTest = jsonObject.getString("TjsEnv").equals("dev"); //是否是灰度环境
            String roomId = jsonObject.getString("roomid");//调解id
            String mediatorId = jsonObject.getString("mediatorId");//调解员id
            String name = "调解员-"+jsonObject.getString("name");//调解员名称
            // The system property tjsBaseUrl points the address elsewhere.
            String avBaseUrl = System.getProperty("tjsBaseUrl", jsonObject.getString("tjsBaseUrl"));
            String videoBaseUrl = jsonObject.getString("videoBaseUrl");
            //userId 测试数据
            List users = new ArrayList<>();
            JSONArray idNames = jsonObject.getJSONArray("idNames");
            for (int i = 0; i < idNames.length(); i++) {
                JSONObject idName = idNames.getJSONObject(i);
                HashMap<String, String> user = new HashMap<>();
                user.put("userId", idName.getString("userId"));
                user.put("name", idName.getString("name"));
                users.add(user);
            }
            String token = jsonObject.getString("token");//调解员token
            Boolean isShowAssistBtn = jsonObject.getBoolean("isShowAssistBtn");
            String courtCode = "9999";//测试 固定值
            OperateTrain.getInstance().initInfo(mediatorId,name,roomId,isShowAssistBtn,avBaseUrl,videoBaseUrl,token,isTest,courtCode);
            // joinRoom returns at once; later, a callback either shows an error toast or starts
            // the host screen from this activity.
            OperateTrain.getInstance().joinRoom(LoadingActivity.this,users);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
