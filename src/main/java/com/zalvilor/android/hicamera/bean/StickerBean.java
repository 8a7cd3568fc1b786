/*
 * A plain pair of a folder and a file name that locates one sticker image.
 */
package com.zalvilor.android.hicamera.bean;

/**
 * A sticker image: fileName inside the folder parentFile.
 */
public class StickerBean {
    public String parentFile;
    public String fileName;
}
