/*
 * Generic reply envelope with a result code, a message and a payload; JsonCallback parses replies
 * into it using the full generic type.
 */
package net.evvotix.crazycode.network;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {

    private static final long serialVersionUID = 5213230387175987834L;
    public int iRet;
    public String sMsg;
    public T data;
}
