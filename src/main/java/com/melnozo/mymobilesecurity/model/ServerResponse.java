/*
 * Holds the status code and optional description that Gson reads from a server JSON reply, mapping
 * the keys StatusCode and OptionalDescription onto public fields that the accessors and toString
 * expose.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
	@SerializedName("StatusCode")
	public int statusCode;
	@SerializedName("OptionalDescription")
	public String optionalDescription;
	
	public String getOptionalDescription() {
		return optionalDescription;
	}
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setOptionalDescription(String optionalDescription) {
		this.optionalDescription = optionalDescription;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	@Override
	public String toString() {
		return "Status code: "+statusCode+", Optional description: "+optionalDescription;
	}
}
