/*
 * Stand-in for Wink's module hook: a class named in the manifest by a meta-data entry whose value
 * is "WinkModule" sets the options and registers callbacks when com.wcc.wink.Bootstrap
 * starts the library.
 */
package com.wcc.wink.module;

import android.content.Context;

import com.wcc.wink.Wink;
import com.wcc.wink.WinkOptions;

public interface WinkModule {
    void applyOptions(Context context, WinkOptions builder);

    void registerComponents(Context context, Wink wink);
}
