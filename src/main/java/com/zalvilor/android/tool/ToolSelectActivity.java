/*
 * Lists the all-digit folder names under mask_new in the app files directory and, on a tap, opens
 * WebCameraActivity with a Material built from that id, passing on the activityId extra it was
 * started with.
 */
package com.zalvilor.android.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.WebCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Material test picker: lists the installed masks (folders of mask_new) and opens the web camera
 * with the one tapped, for the web activity "activityId" when given.
 */
public class ToolSelectActivity extends BaseActivity {
    /**
     * Adapter data; a list position is an index into it.
     */
    private final List<String> ids = new ArrayList<>();

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_tool_select);
    }

    @Override
    protected void initView() {
        super.initView();
        // May be null: the title then shows an empty string, and the null is forwarded to the
        // camera unchanged.
        final String activityId = getIntent().getStringExtra("activityId");
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.tool_select_title, activityId == null ? "" : activityId));
        // list() gives null when the folder is missing or unreadable, which leaves the list empty.
        String[] names = new File(HiApplication.filesDirPath, "mask_new").list();
        if (names != null) {
            for (String name : names) {
                // Non-numeric names are skipped because each kept name is parsed into Material.id;
                // for example 12a is dropped and 12 is kept.
                if (TextUtils.isDigitsOnly(name)) {
                    ids.add(name);
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.lv_material);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ids));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Material material = new Material();
                // Only id and status are set; every other Material field keeps its default.
                material.id = Integer.parseInt(ids.get(position));
                material.status = DownloadStatus.DOWNLOADED;
                Intent intent = new Intent(ToolSelectActivity.this, WebCameraActivity.class);
                // The picker always sends intent_type 0.
                intent.putExtra("intent_type", 0);
                intent.putExtra("material", material);
                intent.putExtra("activityId", activityId);
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
