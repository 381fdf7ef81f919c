/*
 * Builds a DeviceManager.List request as a JSON string of type req addressed to device_core, with
 * the caller id as callid, the MQTT client id as source and an empty params object.
 */
package llyr.rework;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PalalsCx {
    /**
     * 调用DeviceManager.List请求型接口
     */
    public static String gadgetList(String mqttClientId, long lCallerId) {
        JSONObject jsonObject = new JSONObject();
        // Stays empty if any put fails, so the caller gets "" rather than partial JSON.
        String retMethod = "";
        try {
            jsonObject.put("method", "DeviceManager.List");
            jsonObject.put("type", "req");
            jsonObject.put("to", "device_core");
            jsonObject.put("callid", lCallerId);
            jsonObject.put("source", mqttClientId);
            jsonObject.put("params", new JSONObject());
            Log.d("gadgetList()", jsonObject.toString());
            retMethod = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retMethod;
    }

}
