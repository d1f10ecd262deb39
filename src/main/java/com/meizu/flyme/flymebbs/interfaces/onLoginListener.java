/*
 * Login outcome callbacks, plus notice that a code request succeeded.
 */
package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.Author;

public interface onLoginListener<T> {

    void onLoginSuccessed(Author data);

    void onLoginFailed(String errorString);

    void onGetCodeSuccessed();
}
