/*
 * For each request run, BaseRequest.run calls exactly one of these two methods.
 */
package com.dorratia.network;

/** Receives the body of a request, or the error that ended it; called on the pool thread. */
public interface RequestResultCallback {

	public void onSuccess(String response);

	public void onFail(Exception e);
}
