package com.zalvilor.android.hicamera.util;

import java.util.ArrayList;

/**
 * Downloaded sticker materials. Its elements' toString are JSON objects, so toString is the JSON
 * array PrefsUtils.getMaterialItems reads.
 */
public class DownLoadMaterialArrayList<E> extends ArrayList<E> {
}
