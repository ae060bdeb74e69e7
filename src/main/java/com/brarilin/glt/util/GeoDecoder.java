/*
 * Reverse-geocodes a longitude/latitude pair through HttpService's geocodeAddress call, executed
 * synchronously, and returns the decoded address or null. The reply is JSON whose Data.address
 * field holds a second JSON string; the result object inside it is mapped onto DecodeResult by
 * Gson. Because execute() blocks, callers must run this off the main thread.
 */
package com.brarilin.glt.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.network.HttpService;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 地址解码
 *
 */

public class GeoDecoder {

    private final static String URL = "http://api.tianditu.gov.cn/geocoder?postStr={'lon':%s,'lat':%s,'ver':1}&type=geocode&tk=%s";

    public static DecodeResult getDecoderResult(double lng, double lat) {
        // Zero or negative coordinates return null without any network call, e.g. a negative
        // latitude.
        if (lng <= 0 || lat <= 0) return null;
        if (!NetUtils.canNetworking(BaseApplication.getApplication())) {
            return null;
        }
        Call<ResponseBody> bodyCall = HttpService.getInstance().geocodeAddress(String.valueOf(lng), String.valueOf(lat));
        try {
            Response<ResponseBody> response = bodyCall.execute();
            // A non-200 code or an empty body falls through to return null.
            if (response.code() == 200 && response.body() != null) {
                String res = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // If Data is missing, optJSONObject gives null and the next line throws; the
                    // catch below turns that into null.
                    JSONObject data = jsonObject.optJSONObject("Data");
                    String address = data.optString("address");
                    if (!TextUtils.isEmpty(address)) {
                        // address is a string that contains JSON, so it is parsed a second time.
                        JSONObject addressJson = new JSONObject(address);
                        JSONObject result = addressJson.optJSONObject("result");
                        if (result != null) {
                            return new Gson().fromJson(result.toString(), DecodeResult.class);
                        }
                    }
                } catch (Exception e) { // 可忽略
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gson fills formatted_address from the JSON key of the same name; other keys are ignored.
     */
    public static class DecodeResult {
        public String formatted_address;

    }
}
