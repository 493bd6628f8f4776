/*
 * A news entry that also carries a NativeAd; parcelling writes only the inherited NewsInfo fields.
 */
package com.welroro.locker.parser;

import android.annotation.SuppressLint;

import com.facebook.ads.NativeAd;

@SuppressLint("ParcelCreator")
public class NativeAdInfo extends NewsInfo {
    public NativeAd nativeAd;

}
