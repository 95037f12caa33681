/*
 * Holds the outcome of an upload as an error code, a message and two flags, with plain getters and
 * setters and a toString that prints all four fields.
 */
package com.norlelix.alerterh;

public class UploadResult {

	/**
	 * A new instance reads as code 0, empty message, not successful and limit not reached until
	 * setters change it.
	 */
	int CodeError = 0;
	String Message = "";
	boolean Success = false;
	boolean StorageLimitReached = false;
	
	public int getCodeError() {
		return CodeError;
	}
	public void setCodeError(int codeError) {
		CodeError = codeError;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public boolean getSuccess() {
		return Success;
	}
	public void setSuccess(boolean success) {
		Success = success;
	}
	public boolean getStorageLimitReached() {
		return StorageLimitReached;
	}
	public void setStorageLimitReached(boolean storageLimitReached) {
		StorageLimitReached = storageLimitReached;
	}
	@Override
	public String toString() {
		return "UploadResult [CodeError=" + CodeError + ", Message=" + Message
				+ ", Success=" + Success + ", StorageLimitReached="
				+ StorageLimitReached + "]";
	}

}
