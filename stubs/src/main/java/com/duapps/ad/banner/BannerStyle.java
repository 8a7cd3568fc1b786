// Stand-in for the DU ad SDK: banner background style.
package com.duapps.ad.banner;

public enum BannerStyle {
    STYLE_BLUE
}
