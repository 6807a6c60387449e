/*
 * Serializable record of a user's login flag, id, phone number and class id, holding fields only.
 */
package com.cyvator.yiweike.Bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean isLogin;
    public String userId;
    public String userPhone;
    public String classId;


}
