/*
 * Builds a call string of the form method('source',callid,'params') from a remote method name, a
 * source, a call id and a JSON object of parameters, and hands it to the native execute function
 * for a result string. Callers fill params through setParam before calling toJSONString. The
 * native library is loaded in the static initializer when the class is first used.
 */
package com.fenbevel.palalssdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class APICommand {
    private String method;
    private String source;
    private long callid;
    private JSONObject params;

    public APICommand(String mySource, String remoteMethod, long id) {
        this.source = mySource;
        this.method = remoteMethod;
        this.callid = id;
        this.params = new JSONObject();
    }

    /**
     * 命令转字符格式
     */
    @Override
    public String toString() {
        Log.d("px command before", params.toString());
        StringBuffer sb = new StringBuffer();
        // For method M, source s, id 7 and params {"a":1}, this yields M('s',7,'{\"a\":1}'),
        // because escape adds backslashes before double quotes and backslashes.
        sb.append(method).append("('").append(source).append("',").append(callid).append(",'");
        sb.append(org.json.simple.JSONObject.escape(params.toString()));
        sb.append("')");
        return sb.toString();
    }

    /**
     * APICommand转字符格式
     */
    public static String toJSONString(APICommand cmd) {
        String rlt = "";
        String str = cmd.toString();
        Log.d("px command toString", str);
        // The native call is made only for a non-blank string; otherwise the empty result is
        // returned.
        if (str.trim().length() > 0) {
            rlt = execute(str);
        }
        Log.d("px command after", rlt);
        return rlt;
    }

    public void setParam(String key, Object value) {
        try {
            this.params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static native String execute(String cmd);

    public static native int APICommand_Init(String keyFile);

    static {
        System.loadLibrary("APICommand");
    }
}
