package com.quatador.helper;

import android.view.View;

/**
 * Receives a banner's view together with its ad unit id once that view has loaded.
 */
public interface BannerViewLoadedListener {
    void onBannerViewLoaded(String id, View view);
}
