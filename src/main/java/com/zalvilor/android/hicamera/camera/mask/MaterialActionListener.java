/*
 * Callback receiving a material for download or delete actions.
 */
package com.zalvilor.android.hicamera.camera.mask;

import com.zalvilor.android.hicamera.camera.mask.data.model.Material;

public interface MaterialActionListener {
    void onMaterialDownload(Material material);
    void onMaterialDelete(Material material);
}
