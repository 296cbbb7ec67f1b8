/*
 * Carries a result code and a message, with code 0 meaning success.
 */
package com.callalin.ngsm;

public class NgsmResult{
	public static final int SUCCESS = 0;	
	public static final int INVALID_PARAMETER = 1;
	public static final int INIT_NOT_FINISH = 2;
		
	private int response;
	private String message;
	
	/**
	 * Ignores the code when choosing the text: the message is always "Success".
	 */
	public NgsmResult(int responseCode){
		this.message = "Success";
		this.response = responseCode;
	}
	
	public NgsmResult(int responseCode, String message){
		this.message = "Success";
		this.response = responseCode;
		// The caller's message is kept only for nonzero codes.
		if(responseCode != 0){
			this.message = message;			
		}
	}
	
	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}
	
	public boolean isSuccess(){
		
		if(this.response == NgsmResult.SUCCESS){
			return true;
		}else{
			return false;
		}
	}
}
