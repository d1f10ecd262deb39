package com.meizu.flyme.flymebbs.interactor;

/**
 * Launch advert: the locally saved image and link, and the delayed sync with the server.
 */
public interface WelcomeInteractor {
    void syncImage();

    void loadImage(String image_url);

    String getAdvertisementLinkUrl();

    String getAdvertisementImageUrl();
}
