/*
 * Wraps the reply text of a server call, parses it as JSON when it can, and judges success by the
 * integer success field, falling back to a stored flag and message.
 */
package com.belrolix.server;

import org.json.JSONObject;

public class Response {
	boolean isError=false;
	String data;
	protected String msg;
	protected String successmsg;
	public JSONObject resp;
	public static final String KEY_MESSAGE="message";
	
	public Response(String data){
		this.data=data;
		try {
			resp=new JSONObject(data);
		} catch (Exception e) {
			msg=e.getMessage();
			isError=true;
		}
	}
	public Response(String msg,boolean isError){
		this.msg=msg;
		this.isError=isError;
	}
	public boolean isError(){
		// With parsed JSON, only success equal to 1 means no error, so {"success":2} counts as an
		// error; without JSON, the stored flag is returned.
		boolean err=resp==null?isError:true;
		try {
			err=resp.getInt("success")==1?false:true;
		} catch (Exception e) {
		}
			return err;
	}
	public String getErrorMsg(){
		String err=msg;
		try {
			err=resp.getString("error_msg");
		} catch (Exception e) {
		}
			return err;
	}

	public String getData(){
		return data;
	}
}
