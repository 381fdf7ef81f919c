/*
 * Integer codes for login, preview and recorded-playback results, UI actions and result kinds,
 * with the same names and values as Intents, so a code from either class compares equal. The
 * NET_MSG_* values differ from the RxPlayInfo codes they stand for; for example, login success is
 * 5 here and 101 there.
 */
package com.evvidor.rxmedia.data;

public class RxIntent {
    /**
     * 使用者領對鏡頭操作，系統登入使用者密碼不正確的狀況，會產生此intent事件
     */
    public static final int NET_MSG_LOGIN_FAIL = 9;

    /**
     * 當以IP位址登入，且是由其他子網域或廣播domain內的攝影機，系統好噢成功登入攝影機時，會發出此intent事件
     */
    public static final int NET_MSG_LOGIN_SUCCESS = 5;

    /**
     * 建立攝影機回復訊號串流失敗後，系統會發出此intent事件,由設定檔記錄的設定參數導致建立失敗
     */
    public static final int NET_MSG_PREVIEW_OPEN_STREAM_FAIL = 16;

    /**
     * 建立攝影機回復訊號串流成功之後，系統會發出此intent事件，並發接收程序產生
     */
    public static final int NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS = 15;

    /**
     * 建立連線到攝影機指定日期的檔案，發生錯誤時，會產生此intent事件，系統會產生錯誤代碼
     */
    public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL = 27;

    /**
     * 建立連線攝影機指定日期的檔案，藉由此intent事件通知上層程序
     */
    public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS = 26;

    /**
     * 過程事件
     */
    public static final int ACTION_REFRESH_VIDEO_VIEW = 0x6d;
    public static final int ACTION_STOP_PLAYRECORD = 0x6e;

    public static final int ACTION_SEARCH_DEVICE_DAYS_IN_MONTH = 0xd5;

    /**
     * 登入攝影機結果
     */
    public static final int PROCESS_LOGIN_RESULT = 0;

    /**
     * 播放影像結果
     */
    public static final int PROCESS_LIVE_RESULT = 1;

    /**
     * 選取播放檔
     */
    public static final int PROCESS_PLAYBACK_RESULT = 2;

}
