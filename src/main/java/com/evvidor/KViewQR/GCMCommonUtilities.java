package com.evvidor.KViewQR;

import android.content.Context;

/**
 * Constants shared by the GCM service and the server registration helpers.
 */
public final class GCMCommonUtilities {

    // give your server registration url here
    static final String GCM_ServerDemo = "http://203.0.113.10:8080/gcm-demo"; 
    /**
     * GCMServerUtilities passes the same host literally to MyEvviDorWebService, so change both
     * together.
     */
    static final String GCM_ServerMyEvviDor = "http://www.push-service.example";
    
    // Google project id
    public static final String GCM_SenderId = "YOUR_GCM_SENDER_ID";


    /**
     * Tag used on log messages.
     */
    static final String GCM_DebugTag = "KViewQR GCM from GCMDemo";

    /**
     * Broadcast action paired with the extra key below, which carries the message text.
     */
    public static final String GCM_ActionDisplayMessage      = "com.evvidor.KViewQR.DISPLAY_MESSAGE";
    public static final String GCM_ExtraMessage              = "message";

    
    static void  displayMessage(Context context, String message)
    {
    }
}
