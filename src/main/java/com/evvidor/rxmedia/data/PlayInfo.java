/*
 * A smaller set of the result codes in RxPlayInfo, without the username, password and day search
 * codes; getValue returns the number given to each constant.
 */
package com.evvidor.rxmedia.data;

public enum PlayInfo {

    // 使用者領對鏡頭操作，系統登入使用者密碼不正確的狀況，會產生此intent事件
    NetMsgLoginSuccess(101), NetMsgLoginFail(105),

    // 預覽串流開啟的結果
    NetMsgPreviewOpenStreamSuccess(202), NetMsgPreviewOpenStreamFail(203),

    // 建立連線攝影機指定日期的檔案，藉由此intent事件通知上層程序
    NetMsgRecordPlayOpenStreamSuccess(304), NetMsgRecordPlayOpenStreamFail(305),

    // 月搜尋的結果
    NetMsgSearchMonthDone(1001);

    int value;

    public int getValue() {
        return value;
    }

    private PlayInfo(int cmd) {
        this.value = cmd;
    }

    private PlayInfo() {

    }
}
