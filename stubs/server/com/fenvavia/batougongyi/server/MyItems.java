package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONObject;

// Backend stand-in, the person centre's own wishes, claims, donations and receipts, and the ranking tab.
class MyItems implements Backend.Area {
    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        switch (path) {
            default:
                return null;
        }
    }
}
