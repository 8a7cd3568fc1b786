/*
 * Holds one mask track so it can be passed in a Parcel and stored as JSON inside Material's
 * bg_musics column.
 */
package com.zalvilor.android.hicamera.camera.mask.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One track of a mask, stored as mask_new/&lt;id&gt;/music/&lt;fileName&gt;. event is the face
 * action that plays it, or NORMAL_MUSIC for the looping background track.
 */
@Keep
public class MateriaMusic implements Parcelable {
    /** Material.musicTag of a material that has music. */
    public static final int MUSIC_TAG = 1;
    public static final int NORMAL_MUSIC = 0;

    /**
     * Reads event, fileName and name in the same order writeToParcel writes them, so adding or
     * reordering a field means changing both methods together.
     */
    public static final Creator<MateriaMusic> CREATOR = new Creator<MateriaMusic>() {
        @Override
        public MateriaMusic createFromParcel(Parcel source) {
            MateriaMusic music = new MateriaMusic();
            music.event = source.readLong();
            music.fileName = source.readString();
            music.name = source.readString();
            return music;
        }

        @Override
        public MateriaMusic[] newArray(int size) {
            return new MateriaMusic[size];
        }
    };

    public long event;
    public String fileName;
    public String name;

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag stays 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(event);
        dest.writeString(fileName);
        dest.writeString(name);
    }
}
