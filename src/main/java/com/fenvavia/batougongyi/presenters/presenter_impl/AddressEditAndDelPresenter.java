/*
 * Deletes a saved address on the server and shows the server's reply message as a toast.
 * delAddress posts addressId and userId as a JSON body with the stored token as a header.
 */
package com.fenvavia.batougongyi.presenters.presenter_impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class AddressEditAndDelPresenter {
    private Context context;
    private SharedPreferences sharedPreferences;
    private String token;

    /**
     * Leaves context null; delAddress dereferences context, so only the Context constructor suits
     * it.
     */
    public AddressEditAndDelPresenter() {
    }

    public AddressEditAndDelPresenter(Context context) {
        this.context = context;
    }

    public void delAddress(int addressId,String userId) {
        // The token is read fresh on each call rather than cached at construction.
        sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("addressId", addressId);
        hashMap.put("userId", userId);
        JSONObject jsonObject = new JSONObject(hashMap);
        try {
            // tag(this) marks the request with this presenter, so OkGo can cancel it by that tag.
            OkGo.<String>post("https://www.app-backend.example/btgyh/mvaddress/delete").tag(this).upJson(jsonObject.toString()).headers("token", token).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.isSuccessful()) {
                        String body = response.body();
                        HashMap<String, Object> hashMap = JSON.parseObject(body, HashMap.class);
                        String responseCode = (String) hashMap.get("responseCode");
                        String message = (String) hashMap.get("message");
                        // Both branches show the server's message whether or not the code is 1000;
                        // a non-successful HTTP reply shows nothing.
                        if (responseCode.equals("1000")) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building and starting the request land here; the reply
            // is handled later in the callback.
            e.printStackTrace();
        }
    }
}
