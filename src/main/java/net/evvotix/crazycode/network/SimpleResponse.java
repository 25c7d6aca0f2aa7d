/*
 * Holds only a return code and a message, and copies both into a new LzyResponse whose other
 * fields keep their defaults.
 */
package net.evvotix.crazycode.network;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = -1477609349345966116L;

    public int iRet;
    public String sMsg;

    public LzyResponse toLzyResponse(){
        LzyResponse lzyResponse = new LzyResponse();
        lzyResponse.iRet = iRet;
        lzyResponse.sMsg = sMsg;
        return lzyResponse;
    }
}
