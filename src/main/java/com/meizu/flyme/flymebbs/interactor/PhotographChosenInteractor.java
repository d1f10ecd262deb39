package com.meizu.flyme.flymebbs.interactor;

import com.meizu.flyme.flymebbs.interfaces.OnPhotographChosenListener;

/**
 * Chosen album list from the server or the cache, and album praise.
 */
public interface PhotographChosenInteractor {
    void getMorePhotographChosen(boolean isLocal, long displayOrder);

    void getLatestPhotographChosen(boolean isLocal);

    void postFavour(String accessToken, String albumId, OnPhotographChosenListener listener);

    void cancelPostFavour(String accessToken, String albumId, OnPhotographChosenListener listener);

    void onDestroy();
}
