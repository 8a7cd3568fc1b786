/*
 * The kept data model for one home-screen play as parsed from the server, with an optional nested
 * material. Its paths arrive relative, and the three setters prepend the prefixes from
 * HomeContentData. Each setter should run exactly once, because a second call prefixes the value
 * again.
 */
package com.zalvilor.android.hicamera.bean;

import android.support.annotation.Keep;

import com.zalvilor.android.hicamera.util.FileUtils;
import com.zalvilor.android.hicamera.util.UrlUtils;

/**
 * One home play: typeId "1" has a zip mask as material, "2" an image. img is its picture.
 */
@Keep
public class HomeContent {
    public String typeId;
    public String img;
    public int sort;
    public PlayMaterial material;
    public String filePath;
    public String language;

    @Keep
    public static class PlayMaterial {
        public int id;
        public int typeId;
        public String name;
        public String iconUrl;
        public String url;
        public String oriZipUrl;
    }

    public String getImg() {
        return img;
    }

    /**
     * Where HomeContentManager stores the picture: home_cache/ plus its name without extension.
     */
    public String getFileNoExtPath() {
        return FileUtils.resolveCachePath(UrlUtils.getFileName(img), "home_cache");
    }

    public void setImgUrl(String prefix) {
        // This is plain concatenation: prefix "img/" and img "a.png" give "img/a.png", and a null
        // img becomes the text "null".
        img = prefix + img;
    }

    public void setMaterialIconUrl(String prefix) {
        // Without a material, both material setters leave everything unchanged.
        if (material != null) {
            material.iconUrl = prefix + material.iconUrl;
        }
    }

    public void setMaterialUrl(String prefix) {
        if (material != null) {
            material.url = prefix + material.url;
        }
    }
}
