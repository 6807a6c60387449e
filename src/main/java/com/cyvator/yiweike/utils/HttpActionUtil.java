/*
 * Builds the server endpoint URLs for feedback, phone verification codes and adding a class by
 * appending fixed paths to one base address, handed out through a lazily created shared instance.
 */
package com.cyvator.yiweike.utils;

public class HttpActionUtil {
	private String http = "http://www.service.example/Tiku";
	
	private static HttpActionUtil httpUtil;
	
	private HttpActionUtil(){}
	
	public static HttpActionUtil getInstance(){
		if(httpUtil == null){
			synchronized (ActivityUtil.class) {
				if(httpUtil== null){
					httpUtil = new HttpActionUtil();
				}
			}
			
		}
		return httpUtil;
	}
	
	//意见反馈
	public String getFankui(){
		return http+"/Weike/getFeedback";
	}
	
	//发送验证码
	public String getRegisterCode(){
		return http+"/Weike/getPhoneCode";
	}

	public String getAddVideoToYTKUrl() {
		return http+"/Weike/addclass";
	}
}
