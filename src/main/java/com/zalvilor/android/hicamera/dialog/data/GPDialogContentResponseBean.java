/*
 * Response wrapper holding a code string and the popup config.
 */
package com.zalvilor.android.hicamera.dialog.data;

import android.support.annotation.Keep;

@Keep
public class GPDialogContentResponseBean {
    public String code;
    public GPDialogContentData data;
}
