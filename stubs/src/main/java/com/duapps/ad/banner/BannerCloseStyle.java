// Stand-in for the DU ad SDK: banner close-button style.
package com.duapps.ad.banner;

public enum BannerCloseStyle {
    STYLE_TOP
}
