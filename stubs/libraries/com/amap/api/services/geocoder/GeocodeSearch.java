// Stand-in for AMap search GeocodeSearch (not the real library): looks a "省-市-区" name up in a small table of the places in assets/province.json, without AMap's servers.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_NOT_FOUND = 1901;
    private static final Map<String, LatLonPoint> PLACES = new HashMap<>();

    private static void place(String path, double latitude, double longitude) {
        PLACES.put(path, new LatLonPoint(latitude, longitude));
    }

    static {
        place("内蒙古", 40.8175, 111.7656);
        place("内蒙古-包头市", 40.6574, 109.8403);
        place("内蒙古-包头市-昆都仑区", 40.6619, 109.8226);
        place("内蒙古-包头市-东河区", 40.5762, 110.0444);
        place("内蒙古-包头市-青山区", 40.6431, 109.9010);
        place("内蒙古-包头市-九原区", 40.6055, 109.9675);
        place("内蒙古-呼和浩特市", 40.8426, 111.7490);
        place("内蒙古-呼和浩特市-新城区", 40.8583, 111.6655);
        place("内蒙古-呼和浩特市-回民区", 40.8083, 111.6234);
        place("内蒙古-呼和浩特市-玉泉区", 40.7527, 111.6744);
        place("内蒙古-呼和浩特市-赛罕区", 40.7922, 111.7017);
        place("北京", 39.9042, 116.4074);
        place("北京-北京市", 39.9042, 116.4074);
        place("北京-北京市-东城区", 39.9288, 116.4160);
        place("北京-北京市-西城区", 39.9123, 116.3660);
        place("北京-北京市-朝阳区", 39.9215, 116.4435);
        place("北京-北京市-海淀区", 39.9593, 116.2981);
        place("河北", 38.0428, 114.5149);
        place("河北-石家庄市", 38.0428, 114.5149);
        place("河北-石家庄市-长安区", 38.0366, 114.5393);
        place("河北-石家庄市-桥西区", 38.0044, 114.4617);
        place("河北-石家庄市-新华区", 38.0510, 114.4633);
    }

    private final Handler handler;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Takes the longest "-" prefix of the name that is in the table and lies in the query's city. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final List<GeocodeAddress> found = new ArrayList<>();
        String path = query.getLocationName();
        // Matching is by plain name prefixes. "内蒙古-包头市-石拐区" with city "包头市" misses the full name,
        // then finds "内蒙古-包头市". A name lacking the city text finds nothing here, unlike the
        // library, which sends the query to AMap's service.
        while (found.isEmpty() && !path.isEmpty() && path.contains(query.getCity())) {
            if (PLACES.containsKey(path)) {
                found.add(new GeocodeAddress(PLACES.get(path)));
            }
            path = path.substring(0, Math.max(path.lastIndexOf('-'), 0));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGeocodeSearched(new GeocodeResult(found), found.isEmpty() ? CODE_NOT_FOUND : CODE_SUCCESS);
            }
        });
    }
}
