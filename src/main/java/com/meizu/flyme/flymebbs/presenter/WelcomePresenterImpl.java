/*
 * Forwards each welcome-screen request to an interactor that was created with this presenter as
 * its image listener. The two image callbacks become either showImage or showDefaultImage on the
 * view. loadLocalImage first asks the interactor for the stored advert URL, then has it load that
 * URL, and the outcome arrives through the callbacks.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.graphics.Bitmap;

import com.meizu.flyme.flymebbs.interactor.WelcomeInteractor;
import com.meizu.flyme.flymebbs.interactor.WelcomeInteractorImpl;
import com.meizu.flyme.flymebbs.interfaces.OnImageLoadedListener;
import com.meizu.flyme.flymebbs.view.IWelcomeView;

/**
 * Presenter between the welcome view and the advert interactor: loads the saved advert image and
 * starts the sync for a newer one.
 */
public class WelcomePresenterImpl implements WelcomePresenter, OnImageLoadedListener {

    private IWelcomeView mWelcomeView;
    private WelcomeInteractor mWelcomeInteractor;

    public WelcomePresenterImpl(IWelcomeView welcomeView) {
        mWelcomeView = welcomeView;
        mWelcomeInteractor = new WelcomeInteractorImpl(this);
    }

    @Override
    public String getAdvertisementLinkUrl() {
        // The link comes straight from the interactor; nothing is cached here.
        return mWelcomeInteractor.getAdvertisementLinkUrl();
    }

    @Override
    public void loadLocalImage() {
        // The stored URL is read and loaded in one step; the result arrives asynchronously through
        // onImageLoadSuccess or onImageLoadFailure.
        mWelcomeInteractor.loadImage(mWelcomeInteractor.getAdvertisementImageUrl());
    }

    @Override
    public void syncImage() {
        mWelcomeInteractor.syncImage();
    }

    @Override
    public void onImageLoadSuccess(Bitmap bitmap) {
        if (mWelcomeView != null) {
            mWelcomeView.showImage(bitmap);
        }
    }

    @Override
    public void onImageLoadFailure() {
        if (mWelcomeView != null) {
            // A failed load falls back to the default image rather than leaving the view blank.
            mWelcomeView.showDefaultImage();
        }
    }
}
