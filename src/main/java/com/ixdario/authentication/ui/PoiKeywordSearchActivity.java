/*
 * Shows internet bars of the user's city on an AMap map. onCreate starts the map and a Volley
 * queue and calls requestNameList, which posts a token plus context. PoiNameListCallback and
 * PoiNameListErrorCallback handle that reply. searchPoi runs one asynchronous POI search per entry
 * of keywords within cityName, and each onPoiSearched adds markers. Each marker's info window is a
 * custom view whose button gets a PoiMarkerClickListener for that marker. The map view's lifecycle
 * is forwarded in onCreate, onResume, onPause and onDestroy.
 */
package com.ixdario.authentication.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixdario.authentication.R;
import com.ixdario.authentication.util.AppUtils;
import com.ixdario.authentication.widget.CustomHttpStack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Internet-bar search: asks the server for the bar names of the user's city, searches each name
 * with AMap's POI search and puts a marker per place found; a marker's info window navigates.
 */
public class PoiKeywordSearchActivity extends AppCompatActivity
        implements PoiSearch.OnPoiSearchListener, AMap.InfoWindowAdapter {

    public String sessionStatus = "null";
    public String cityName = "null";
    /**
     * searchPoi reads keywords and cityName; with an empty list it searches nothing.
     */
    public List<String> keywords = new ArrayList<>();

    public RequestQueue requestQueue;
    public MapView mapView;
    public AMap aMap;
    public TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_keyword_search);
        mapView = findViewById(R.id.map);
        // The MapView needs onCreate forwarded before getMap gives a usable map.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // This activity supplies the marker info windows through getInfoWindow.
        aMap.setInfoWindowAdapter(this);
        messageText = findViewById(R.id.tv_message);
        ImageView backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new PoiBackClickListener(this));
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new CustomHttpStack());
        requestNameList();
    }

    void requestNameList() {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        JSONObject requestData = new JSONObject();
        JSONObject contextData = new JSONObject();
        try {
            contextData.put("authcode", sp.getString("authcode", "null"));
            // The stored counter is raised and saved with commit before the token is built, so
            // each request carries a new count: stored "4" gives ct 5 and "5" is saved.
            int ct = Integer.parseInt(sp.getString("recount", "0")) + 1;
            sp.edit().putString("recount", ct + "").commit();
            // The token text joins, with '|', the session id, the count and the SHA-256 hex of the
            // context object's text.
            String tokenRaw = sp.getString("sessionid", "null") + '|' + ct + '|'
                    + AppUtils.sha256Hex(contextData.toString());
            byte[] tokenEncrypted = AppUtils.encryptDes(tokenRaw.getBytes(), "1234567890ABCDEF");
            // NO_WRAP keeps the Base64 token free of line breaks inside the JSON string.
            requestData.put("token", Base64.encodeToString(tokenEncrypted, Base64.NO_WRAP));
            requestData.put("context", contextData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest nameListRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/AuthAppServer/rest/GetInternetBarNameList", requestData,
                new PoiNameListCallback(this, sp), new PoiNameListErrorCallback(this));
        nameListRequest.setTag("PKGetInternetBarNameList");
        // 20 s timeout and no retries, so the same body, with the same count, is never posted
        // twice.
        nameListRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(nameListRequest);
    }

    /** Searches every keyword in cityName; each answer adds its markers. */
    public void searchPoi() {
        for (String keyword : keywords) {
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", cityName);
            // At most 10 results per keyword; only the first page is asked for.
            query.setPageSize(10);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // The searches run at once and answer in any order, so markers build up per answer and
            // the camera ends on whichever answer came last.
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A failed keyword puts its error code in messageText and adds no markers; other keywords
        // still go ahead.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) {
            messageText.setText("网吧搜索失败，错误码：" + rCode);
            Log.e("doing", "POI search error " + rCode);
            return;
        }
        LatLng last = null;
        for (PoiItem item : result.getPois()) {
            last = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            aMap.addMarker(new MarkerOptions().position(last).title(item.getTitle()).snippet(item.getSnippet()));
        }
        // Zooms to level 14 on the last place of this answer; an answer with no places leaves the
        // camera where it is.
        if (last != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(last, 14));
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view for each marker; the button's listener holds that marker.
        View view = getLayoutInflater().inflate(R.layout.poi_info_window, null);
        ((TextView) view.findViewById(R.id.tv_poi_title)).setText(marker.getTitle());
        Button navigateButton = view.findViewById(R.id.btn_navigate);
        navigateButton.setOnClickListener(new PoiMarkerClickListener(this, marker));
        return view;
    }

    /**
     * Returning null here is fine because getInfoWindow always returns a view, and that view is
     * used instead.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /** Hands the marker's place to a navigation app. */
    public void startNavigation(Marker marker) {
        LatLng position = marker.getPosition();
        // Example: a marker at 30.5, 114.3 titled "A B" gives geo:30.5,114.3?q=A%20B, which any
        // app handling geo URIs can open.
        Uri uri = Uri.parse("geo:" + position.latitude + "," + position.longitude
                + "?q=" + Uri.encode(marker.getTitle()));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Pausing cancels the name-list request so its callback does not reach a paused screen;
        // onResume does not send it again.
        requestQueue.cancelAll("PKGetInternetBarNameList");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
