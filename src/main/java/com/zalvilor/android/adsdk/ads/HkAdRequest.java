package com.zalvilor.android.adsdk.ads;

import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;

/**
 * The public name of a banner's ad request.
 */
public class HkAdRequest extends HawkAdRequest {
}
