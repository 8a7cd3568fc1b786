/*
 * Callback that receives a selected material.
 */
package com.zalvilor.android.hicamera.camera.mask;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

public interface MaterialCallback {
    void onMaterialSelected(Material material);
}
