/*
 * Envelope for a server reply that Gson fills from code, message, data, response_time and sign.
 * data holds nested JSON as a string, and getData(Class) parses it only when asked. tag has no
 * JSON key annotation and is meant as a free slot set through setTag.
 */
package vn.com.mimenix.clipvn.object;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiObject implements Serializable {
	
	@SerializedName("code")
	private int code;
	
	@SerializedName("message")
	private String message;

	@SerializedName("data")
	private String data;
	
	@SerializedName("response_time")
	private String responseTime;
	
	@SerializedName("sign")
	private String sign;
	
	private Object tag;
	
	/**
	 * Success is code 0, so a reply with no code key also stays at the int default 0 and counts as
	 * success.
	 */
	public boolean isSuccess()
	{
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	/**
	 * Returns null both when data is null or empty and when Gson cannot parse it, so callers
	 * cannot tell these two cases apart.
	 */
	public <T> T getData(Class<T> cls) {
		try {
			if(!TextUtils.isEmpty(this.data))
				return new Gson().fromJson(this.data, cls);
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
