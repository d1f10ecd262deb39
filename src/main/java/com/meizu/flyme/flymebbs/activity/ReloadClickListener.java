/*
 * Reloads the login activity's current WebView page whenever the view this listener is attached to
 * is clicked.
 */
package com.meizu.flyme.flymebbs.activity;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {

    final LoginActivity activity;

    public ReloadClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.mWebView.reload();
    }
}
