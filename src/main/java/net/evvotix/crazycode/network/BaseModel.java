package net.evvotix.crazycode.network;

/**
 * A reply as HttpUtil reads it: iRet 0 is success, sMsg the message, data the raw payload.
 */
public class BaseModel {

    private int iRet;
    private String sMsg;
    private String data;

    public int getiRet() {
        return iRet;
    }

    public void setiRet(int iRet) {
        this.iRet = iRet;
    }

    public String getsMsg() {
        return sMsg;
    }

    public void setsMsg(String sMsg) {
        this.sMsg = sMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
