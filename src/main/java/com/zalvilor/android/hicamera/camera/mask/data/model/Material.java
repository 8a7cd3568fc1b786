/*
 * Carries one downloadable material: its category, type and id, download addresses, background
 * music and download state. It travels between components as a Parcelable, where CREATOR reads
 * fields in exactly the order writeToParcel writes them. It compares equal on category, type id
 * and id alone, which lets list lookups match a fetched item against a stored one.
 */
package com.zalvilor.android.hicamera.camera.mask.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;

import java.util.Arrays;

@Keep
public class Material implements Parcelable {

    /**
     * Reading must follow writeToParcel's order field by field; adding or moving a field on one
     * side only shifts every later value.
     */
    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel source) {
            Material material = new Material();
            material.category = source.readInt();
            material.typeId = source.readInt();
            material.id = source.readInt();
            material.name = source.readString();
            material.iconUrl = source.readString();
            material.url = source.readString();
            // The status travels as its int value and is mapped back to the enum here.
            material.status = DownloadStatus.valueOf(source.readInt());
            material.musicTag = source.readInt();
            material.zipLevel = source.readInt();
            // readArray always returns an Object[], so copy it into a typed array
            Object[] musics = source.readArray(MateriaMusic.class.getClassLoader());
            // A null array stays null instead of being copied.
            material.bgMusics = musics == null ? null : Arrays.copyOf(musics, musics.length, MateriaMusic[].class);
            material.mFileName = source.readString();
            material.autoDown = source.readInt();
            material.shareType = source.readInt();
            return material;
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };
    public int category;
    public int typeId;
    public int id;
    public String name;
    public String url;
    public String iconUrl;

    public MateriaMusic[] bgMusics;
    public int musicTag;

    public DownloadStatus status;
    public int zipLevel;
    /**
     * updateTime, addTime and collect are not parceled, so an unparceled copy has them at 0.
     */
    public long updateTime;
    public long addTime;
    public String mFileName;

    public int collect;
    public int autoDown;
    public int shareType;


    public Material() {

    }

    /**
     * The first argument goes into category, the second into typeId and the third into id. The
     * name is "default" and the status is DOWNLOADED.
     */
    public Material(int recentCategory, int category, int typeId) {
        this.category = recentCategory;
        this.typeId = category;
        this.id = typeId;
        this.name = "default";
        this.status = DownloadStatus.DOWNLOADED;
    }

    /**
     * Same as the three-argument form, and also sets collect.
     */
    public Material(int recentCategory, int category, int typeId, int collect) {
        this.category = recentCategory;
        this.typeId = category;
        this.id = typeId;
        this.name = "default";
        this.status = DownloadStatus.DOWNLOADED;
        this.collect = collect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category);
        dest.writeInt(typeId);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(url);
        // status must be set before writing, because its value() is called here.
        dest.writeInt(status.value());
        dest.writeInt(musicTag);
        dest.writeInt(zipLevel);
        dest.writeArray(bgMusics);
        dest.writeString(mFileName);
        dest.writeInt(autoDown);
        dest.writeInt(shareType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof Material)) {
            return false;
        }

        Material material = (Material) obj;
        if (this.category != material.category) {
            return false;
        }

        if (this.typeId != material.typeId) {
            return false;
        }

        if (this.id != material.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: id 3, typeId 2 and a null url give 3 * 2 * 31 + 0 = 186.
        return id * typeId * 31 + (url != null ? url.hashCode() : 0);
    }
}
