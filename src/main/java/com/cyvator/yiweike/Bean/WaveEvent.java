/*
 * Event object that carries a single message string, set once in the constructor and read through
 * getMsg.
 */
package com.cyvator.yiweike.Bean;

public class WaveEvent {
    private String mMsg;
    public WaveEvent(String msg){
        mMsg = msg;

    }

    public String getMsg()
    {
        return mMsg;
    }
}
