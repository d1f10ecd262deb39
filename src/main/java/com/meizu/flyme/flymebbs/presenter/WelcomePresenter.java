package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract for the welcome screen's advert.
 */
public interface WelcomePresenter {
    String getAdvertisementLinkUrl();

    void loadLocalImage();

    void syncImage();
}
