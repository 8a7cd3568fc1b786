/*
 * Value type for one filter-strip entry, built either from a model file name or from a FilterType.
 * Equality and hashing read only modelName and filterType, so list lookups, sets and map keys
 * match saved entries by those two fields.
 */
package com.zalvilor.android.cameralib;

/**
 * One entry of the filter strip: a bundled model file or a shader style of {@link FilterType}.
 * Callers read the key as modelName or model, the style as filterType or type; both hold the same.
 */
public class FilterItem {
    public int nameRes;
    public int thumbRes;
    /** Shares still needed before the filter unlocks; -1 once shared. */
    public int shareCount;
    public int lockLevel;
    public int level;
    public int icon;
    public String modelName;
    public String model;
    public FilterType filterType;
    public FilterType type;
    public String label;

    public FilterItem(int nameRes, int thumbRes, String modelName) {
        this.nameRes = nameRes;
        this.thumbRes = thumbRes;
        this.icon = thumbRes;
        this.modelName = modelName;
        this.model = modelName;
    }

    public FilterItem(int nameRes, int thumbRes, FilterType type) {
        this.nameRes = nameRes;
        this.thumbRes = thumbRes;
        this.icon = thumbRes;
        this.filterType = type;
        this.type = type;
    }

    /** The preference key of the item: the model file name, else the style's name. */
    @Override
    public String toString() {
        return modelName != null ? modelName : String.valueOf(filterType);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterItem)) {
            return false;
        }
        FilterItem other = (FilterItem) o;
        // A model item matches only by file name; a style item matches only another item with no
        // model name and the same type. For example, the style NUM3 never equals a model named
        // "NUM3".
        return modelName != null ? modelName.equals(other.modelName)
                : other.modelName == null && filterType == other.filterType;
    }

    @Override
    public int hashCode() {
        // Hashes the same string toString gives, so equal items hash alike; changing model or type
        // alone changes neither the hash nor equality.
        return toString().hashCode();
    }
}
