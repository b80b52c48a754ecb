/*
 * On creation, wires the back image to finish() and posts an empty JSON object, with the saved
 * token as a header, to Contant.BASEURL + Contant.YI_AREA_LIST. A reply whose responseCode is
 * "1000" has its baseList rows bound to the ListView through a SimpleAdapter. Any other code
 * toasts the message the reply carries, and a failed request toasts a fixed text.
 */
package com.fenvavia.batougongyi.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvavia.batougongyi.R;
import com.fenvavia.batougongyi.contants.Contant;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//公益基地列表
public class YiAreaActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate before the request is sent, so it is already set when the success
     * callback gives it an adapter.
     */
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_area);
        listView = (ListView) findViewById(R.id.yi_area_lv);
        ((ImageView) findViewById(R.id.yi_area_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reads the value saved under the "token" key; if none was saved, the empty string is sent
        // as the header value.
        String token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "");
        OkGo.<String>post(Contant.BASEURL + Contant.YI_AREA_LIST)
                .tag(this)
                .headers("token", token)
                .upJson("{}")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // fastjson turns nested arrays into JSONArray, which is a List, and nested
                        // objects into JSONObject, which is a Map, so the casts below work on its
                        // result.
                        HashMap<String, Object> data = JSON.parseObject(response.body(), HashMap.class);
                        if (((String) data.get("responseCode")).equals("1000")) {
                            List<? extends Map<String, ?>> baseList = (List) data.get("baseList");
                            // The key and view-id arrays pair by position: baseName fills the name
                            // view, baseAddress the address view and basePhone the phone view. A
                            // row missing a key shows an empty text in that view.
                            listView.setAdapter(new SimpleAdapter(YiAreaActivity.this, baseList, R.layout.yi_area_lv_item,
                                    new String[]{"baseName", "baseAddress", "basePhone"},
                                    new int[]{R.id.yi_area_item_name, R.id.yi_area_item_address, R.id.yi_area_item_phone}));
                        } else {
                            // Every responseCode other than "1000" ends here and shows the reply's
                            // own message.
                            Toast.makeText(YiAreaActivity.this, (String) data.get("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(YiAreaActivity.this, "网络开小差了！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
