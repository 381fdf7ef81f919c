/*
 * Names the app-wide preference keys, opens the private preference file they are read from, and
 * writes single boolean keys into it.
 */
package com.evvidor.KViewQR;

import android.content.Context;
import android.content.SharedPreferences;

public class KSharedPreferences {
    
    static public final String KPrefAppFullScreen = "appFullScreen"; 
    static public final String KPrefAppRedirectTo = "appRedirectTo"; 
    static public final String KPrefAppPassword   = "appPassword";   
    static public final String KPrefAppPasswordOn   = "appPasswordOn";   

    static public final String KPrefAppDisplayOff = "appDisplayOff"; 
    
    
    static public SharedPreferences getSharedPreferencesFileApp(Context context) {
        return context.getSharedPreferences(
        		"SharedPreferencesFileApp", Context.MODE_PRIVATE);
    }
    
    /**
     * Writes one boolean with apply, which updates memory at once and disk asynchronously; a null
     * Boolean unboxes and throws NullPointerException.
     */
    static public void preferencesApply(SharedPreferences pref
            , String szIdentifier, Boolean bValue) {

        SharedPreferences.  Editor   preferencesEditor  = pref.edit();
        preferencesEditor   .        putBoolean         (szIdentifier, bValue);
        preferencesEditor   .        apply              ();
    }
    
}
