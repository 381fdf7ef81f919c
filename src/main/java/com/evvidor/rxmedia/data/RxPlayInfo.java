/*
 * Native result codes, each kept in value and read with getValue; the hundreds part groups them:
 * 1xx login, 2xx preview stream, 3xx recorded playback, and 1001 and 1002 for month and day
 * search.
 */
package com.evvidor.rxmedia.data;

public enum RxPlayInfo {

    /**
     * 使用者登入成功
     */
    NetMsgLoginSuccess(101),

    /**
     * 用户名错误
     */
    NetMsgLoginFailUsername(103),

    /**
     * 密码错误
     */
    NetMsgLoginFailPassword(104),

    /**
     * 使用者领对镜头操作，系统登入使用者帐号密码不正确的状况，会产生此intent事件
     */
    NetMsgLoginFail(105),

    /**
     * 预览串流开启的结果
     */
    NetMsgPreviewOpenStreamSuccess(202),
    NetMsgPreviewOpenStreamFail(203),

    /**
     * 建立连线摄影机指定日期的档案，借由此intent事件通知上层程序
     */
    NetMsgRecordPlayOpenStreamSuccess(304),
    /**
     * For the stream results the failure code is one above the success code: 202/203 and 304/305.
     */
    NetMsgRecordPlayOpenStreamFail(305),

    /**
     * 月搜寻的结果
     */
    NetMsgSearchMonthDone(1001),

    /**
     * 天搜寻的结果
     */
    NetMsgSearchDayDone(1002);

    int value;

    public int getValue() {
        return value;
    }

    private RxPlayInfo(int cmd) {
        this.value = cmd;
    }

    private RxPlayInfo() {

    }
}
