package com.meizu.flyme.flymebbs.view;

import android.graphics.Bitmap;

/**
 * Welcome screen: shows the advert image, or the default image when there is none.
 */
public interface IWelcomeView {
    void showImage(Bitmap bitmap);

    void showDefaultImage();
}
