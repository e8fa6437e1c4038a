package com.quatador.helper;

import android.view.View;

/**
 * Receives a banner's view together with Str_id once that view has loaded.
 */
public interface BannerViewLoadedListener {
    void onBannerViewLoaded(String Str_id, View view);
}
