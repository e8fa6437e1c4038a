/*
 * Ad networks that a banner or an ad config can name.
 */
package com.quatador.helper;

public enum AdsType {
    Admob,
    Facebook,
    UnityAds,
    IronSource,
    Vungle
}
