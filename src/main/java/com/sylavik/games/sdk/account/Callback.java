/*
 * Receives a request's outcome: a typed result, or a throwable with a code.
 */
package com.sylavik.games.sdk.account;

public interface Callback<T> {

	public void onSuccess(T result);

	public void onFailure(Throwable ex, int code);

}
