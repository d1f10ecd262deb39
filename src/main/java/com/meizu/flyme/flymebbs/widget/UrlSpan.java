/*
 * A URL span that, on click, opens its URL through UIController.viewUrl with the clicked view's
 * context, replacing URLSpan's default handling.
 */
package com.meizu.flyme.flymebbs.widget;

import android.text.style.URLSpan;
import android.view.View;

import com.meizu.flyme.flymebbs.utils.UIController;

public class UrlSpan extends URLSpan {

    public UrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        UIController.viewUrl(widget.getContext(), url);
    }
}
