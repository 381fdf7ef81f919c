/*
 * Holds debug flag values and a logging entry point that ignores its arguments.
 */
package com.evvidor.KView15;

class Helper15 {

    static final int DEBUG_FLAG = 0;
    static final int DEBUG_FLAG_TUNNELSx2 = 0x1;

    protected static void debugLog(int flag, String prefix, String content) {
        // Logging is disabled.
    }

}
