package com.meizu.flyme.flymebbs.interfaces;

/**
 * A web page shown in the post screen, which can be shared.
 */
public interface IPostWebView {
    void sharePost();
}
