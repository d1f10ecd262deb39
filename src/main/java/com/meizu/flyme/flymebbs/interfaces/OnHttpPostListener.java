/*
 * Outcome of a post request, each side with one string.
 */
package com.meizu.flyme.flymebbs.interfaces;

public interface OnHttpPostListener {

    void onSuccessed(String msg);

    void onFailed(String errorMessage);
}
