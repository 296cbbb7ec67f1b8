package com.callalin.mpub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KeyBundleLoader {

    private static JSONObject jsonObj = null;
    private static KeyBundleLoader defaultInstance = null;
    static synchronized KeyBundleLoader getDefaultInstance(Activity context) {
        if (defaultInstance == null) {
            defaultInstance = new KeyBundleLoader(context);
        }
        return defaultInstance;
    }

    private KeyBundleLoader(Activity context){

        if(!loadKeyBundle(context)){
            //load fail
            NXLog.e("Fail to Load KEy Bundle File!! Please Add key bundle file in Assets DIr// " +
                    "or Please Use right Keybundle file.");
        }
    }

    private String loadJsonAsset(Activity context) {
        String json = null;
        String keyFileName = "AndroidKeyBundle";
        try {
            InputStream is = context.getAssets().open(keyFileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            json = new String(buffer, "UTF-8");
            is.close();

        } catch (IOException e) {
            NXLog.e(String.format("(%s) file is not found.", keyFileName));
            return null;
        }

        return json;

    }

    private boolean loadKeyBundle(Activity context) {

        try{
            jsonObj = new JSONObject(loadJsonAsset(context));
            if (jsonObj != null) {
                Log.i("NXAds", String.format("NXAds SDK Version : %s\n" +
                                "NXAds KeyBundle Information - Name: %s, version: %s, date: %s",
                        "27", getEventIdForTrackEvent("INFO", "NAME") , getEventIdForTrackEvent("INFO", "VERSION") ,
                        getEventIdForTrackEvent("INFO", "DATE")));

                NXLog.d(jsonObj.toString(2));
            } else{
                return false;
            }

        }catch(Exception e){
            NXLog.e(String.format("Error when keyBundle file loading. (%s)", "loadKeyBundle"));
            return false;
        }

        return true;
    }

    //Reads the USEFLAG entry for the given key
    boolean isSDKUse(String key) {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", key));
    }

    boolean isUseAdjust() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEADJUST"));
    }

    boolean isUseTnk() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USETNK"));

    }

    boolean isUseFacebook() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEFACEBOOK"));
    }

    boolean isUseAdwords() {
        return Boolean.valueOf(getEventIdForTrackEvent("USEFLAG", "USEADWORDS"));
    }

    //판정 로직 : true 리턴 -> Event 수행 , false 리턴 -> 중복 Event 불가능
    boolean checkEventRunable(Context context, String eventId, String eventName){

        if(Boolean.valueOf(getEventIdForTrackEvent("REPEAT", eventId))){
            return true;
        }

        //check Duplication
        if(checkDuplication(context, String.format("%s(%s)", eventName, eventId))){
            NXLog.w(String.format("%s event is not allowed duplication.",
                    String.format("%s(%s)", eventName, eventId)));
            return false;

        } else{
            writeDuplication(context, String.format("%s(%s)", eventName, eventId));
            return true;
        }
    }



    private boolean checkDuplication(Context context, String checkKey){

        SharedPreferences sharedPreferences = context.getSharedPreferences("NXADS",0);

        return sharedPreferences.getBoolean(checkKey, false);
    }

    private void writeDuplication(Context context, String writeKey){

        SharedPreferences sharedPreferences = context.getSharedPreferences("NXADS",0);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        prefsEditor.putBoolean(writeKey, true);

        prefsEditor.commit();

    }



    String getEventIdForTrackEvent(String jsonObjKey, String key){
        // resolve key through the given json object.
        String eventToken;

        try {

            if (jsonObj != null) {

                if (jsonObj.has(jsonObjKey)) {

                    JSONObject trackEventDic = jsonObj.getJSONObject(jsonObjKey);

                    if(jsonObjKey.equals("REPEAT")){
                        if (trackEventDic.has(key))
                            eventToken = trackEventDic.getString(key);
                        else
                            eventToken = "false";
                    }else {

                        if (trackEventDic.has(key)) {

                            eventToken = trackEventDic.getString(key);

                        } else {

                            NXLog.e(String.format("Error when getting (%s) from (%s) jsonObject.", key, jsonObjKey));
                            return null;
                        }
                    }
                } else {

                    NXLog.e(String.format("Error when loading (%s) jsonObject.", jsonObjKey));
                    return null;
                }
            } else {

                NXLog.e("Error because keyBundle jsonObject is null.");
                return null;
            }

        } catch (Exception e) {

            NXLog.e(Log.getStackTraceString(e));
            return null;
        }

        return eventToken;
    }

    String getCIDForTrackEvent(){

        String cid = null;
        String jsonObjKey = "ADWORDS";
        String key = "CID";

        try {

            if (jsonObj != null) {

                if (jsonObj.has(jsonObjKey)) {

                    JSONObject trackEventDic = jsonObj.getJSONObject(jsonObjKey);

                    if (trackEventDic.has(key)){
                        cid = trackEventDic.getString(key);
                    } else {
                        NXLog.e(String.format("Error when getting (%s) from (%s) jsonObject.", key, jsonObjKey));
                        return null;
                    }

                } else {
                    NXLog.e(String.format("Error when loading (%s) jsonObject.", jsonObjKey));
                    return null;
                }
            } else {
                NXLog.e("Error because keyBundle jsonObject is null.");
                return null;
            }

        } catch (Exception e) {
            NXLog.e(Log.getStackTraceString(e));
            return null;
        }

        return cid;
    }

    /**
     * 퍼블리셔가 객관적인 keyBundle정보를 get하기 위한 Method.
     * @return NXAds_keyBundle 내용이 담긴 Map
     */
    Map getJsonKeyMap(){

        if(jsonObj != null){
            try {
                return toMap(jsonObj);
            } catch (JSONException e) {
                NXLog.e("JSONException");
                return null;
            }
        }else{
            return null;
        }

    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap();

        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else {
            return json;
        }
    }

    //Decrypt by Rivest and base64, Make AppInfomation in Adjust
    List<Long> getAppInfo(){

        try {
            if(jsonObj != null) {
                if(jsonObj.has("ADJUST")){
                    List<Long> appList = new ArrayList<Long>();
                    JSONObject adjustJson = jsonObj.getJSONObject("ADJUST");
                    String N = getDecodedKey("FDJlGREUFB0WBBgaESImGxQyNhIUBDYTFDIAEhYyPhARMhwSESJhaF8=");
                    String E = getDecodedKey("FAQyGxcUHBYWBCIWESIQHRQyFBcXFAQSFAQAExEiYRYUBAQTFgRhaF8=");

                    String AES = getDecodedKey("GxE+YRsBEC8YAQBmGhE+ZRsBDGUYARgsGAEAZRoRPmUbPwBlGhE+LV8=");

                    N = getRivestKey(N, AES);
                    E = getRivestKey(E, AES);


                    BigInteger exponent = new BigInteger(E);
                    BigInteger modulus = new BigInteger(N);

                    BigInteger apps_1;
                    BigInteger apps_2;
                    BigInteger apps_3;
                    BigInteger apps_4;

                    // APPS_0 is stored in plain text, the others are encrypted
                    if (!adjustJson.has("APPS_0")) return null;
                    appList.add(Long.parseLong(adjustJson.getString("APPS_0")));

                    if (!adjustJson.has("APPS_1")) return null;
                    apps_1 = new BigInteger(adjustJson.getString("APPS_1"));
                    apps_1 = decrypt(apps_1, exponent, modulus);
                    appList.add(Long.parseLong(new String(apps_1.toByteArray())));

                    if (!adjustJson.has("APPS_2")) return null;
                    apps_2 = new BigInteger(adjustJson.getString("APPS_2"));
                    apps_2 = decrypt(apps_2, exponent, modulus);
                    appList.add(Long.parseLong(new String(apps_2.toByteArray())));

                    if (!adjustJson.has("APPS_3")) return null;
                    apps_3 = new BigInteger(adjustJson.getString("APPS_3"));
                    apps_3 = decrypt(apps_3, exponent, modulus);
                    appList.add(Long.parseLong(new String(apps_3.toByteArray())));

                    if (!adjustJson.has("APPS_4")) return null;
                    apps_4 = new BigInteger(adjustJson.getString("APPS_4"));
                    apps_4 = decrypt(apps_4, exponent, modulus);
                    appList.add(Long.parseLong(new String(apps_4.toByteArray())));

                    return appList;
                }else return null;
            }else return null;

        } catch (Exception e) {
            NXLog.e(Log.getStackTraceString(e));
            return null;
        }
    }

    private BigInteger decrypt(BigInteger value,BigInteger exponent, BigInteger modulus){
        return value.modPow(exponent, modulus);
    }


    private String getRivestKey(String strKey , String rivestKey){
        StringBuilder sb = new StringBuilder();
        for(int i = 0 ; i < strKey.length() && i < rivestKey.length(); i++){
            sb.append((char)(strKey.charAt(i) ^ rivestKey.charAt(i)));
        }

        return sb.toString();
    }

    private String getDecodedKey(String encodedStr){
        byte[] xor = Base64.decode(encodedStr, 0);
        //Byte을 string으로
        String xrStr = new String(xor);

        byte[] data = xrStr.getBytes();
        for (int i = 0; i < data.length; i++ ) {
            data[i] = (byte) (data[i] & 0xFF);
            data[i] = (byte) (0x55 ^ data[i]);
        }

        xrStr = new String(data);
        byte[] decoded = Base64.decode(xrStr, 0);
        String decodedStr = new String(decoded);

        return decodedStr;
    }

}
