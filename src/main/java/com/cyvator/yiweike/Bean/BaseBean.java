package com.cyvator.yiweike.Bean;

/**
 * Answer of the verification-code and feedback calls: state 0 is success, pwd the MD5 of the
 * code that was sent.
 */
public class BaseBean {
    /**
     * Fields are filled only when the answer is parsed; there are no setters or constructor.
     */
    private int state;
    private String pwd;
    private String user_id;
    private String class_id;

    public int getState() {
        return state;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getClass_id() {
        return class_id;
    }
}
