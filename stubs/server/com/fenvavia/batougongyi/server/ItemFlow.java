package com.fenvavia.batougongyi.server;

import static com.fenvavia.batougongyi.server.Backend.*;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Backend stand-in, what the owner and the claimer of a wish or donation do with it after the claim, and its states.
class ItemFlow implements Backend.Area {
    // wish/donation actions -> {wish state, donation state}; 19/5 published, 20/6 claimed, 21/7 sent, 22/10 done,
    // 23/9 given up or sent back (the owner republishes or deletes), 24/25 expired, 31/32 claim closed
    static final Map<String, int[]> STATES = new HashMap<>();
    private static final Pattern WD = Pattern.compile("mv(wish|donation)/([a-z]+)(?:Wish|Donation)(\\w*)");

    static {
        STATES.put("receive", new int[]{20, 6});
        STATES.put("start", new int[]{21, 7});
        STATES.put("end", new int[]{22, 10});
        STATES.put("giveup", new int[]{23, 9});
        STATES.put("again", new int[]{19, 5});
        STATES.put("back", new int[]{23, 9});
        STATES.put("return", new int[]{31, 32});
    }

    @Override
    public Object answer(Backend b, String path, JSONObject q, JSONObject user) {
        Matcher wd = WD.matcher(path);
        String action = wd.matches() ? wd.group(2) + wd.group(3) : "";
        if (!action.equals("delete") && (!STATES.containsKey(action) || action.equals("receive"))) {
            return null;
        }
        String kind = wd.group(1);
        JSONObject row = b.find(kind, kind + "Id", q.get(kind + "Id"));
        if (row == null) {
            return fail("1001", "记录不存在");
        }
        if (action.equals("delete")) {
            b.table(kind).remove(row);
            return ok();
        }
        if (action.equals("giveup") || action.equals("again")) {
            row.remove("receiveUserId");
        }
        if (q.containsKey("files")) {
            row.put(action + "Pics", q.getJSONArray("files"));
        }
        row.put("stateId", STATES.get(action)[kind.equals("wish") ? 0 : 1]);
        return ok();
    }
}
