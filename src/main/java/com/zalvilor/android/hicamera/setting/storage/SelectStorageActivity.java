/*
 * Lists up to three save folders in a single-choice list, with the current one checked. The
 * folders are public DCIM, public Pictures and the app's own Pictures folder when external storage
 * gives one. A tap creates the chosen folder, stores it under STORAGE_PATH_KEY, returns it as
 * "path" and closes.
 */
package com.zalvilor.android.hicamera.setting.storage;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.PrefsUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the folder photos are saved in. The choice is kept under STORAGE_PATH_KEY (a path
 * ending with "/") and returned as the result's "path".
 */
public class SelectStorageActivity extends BaseActivity {
    public static final String STORAGE_PATH_KEY = "storage_path";
    /**
     * Every entry ends with "/" so it can match the stored path exactly in indexOf.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_select_storage);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        paths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/");
        paths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/");
        // getExternalFilesDir can return null when external storage is unavailable. In that case
        // the list has only the two public folders.
        File own = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (own != null) {
            paths.add(own.getPath() + "/");
        }
        ListView list = (ListView) findViewById(R.id.lv_storage);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, paths));
        // Checks the row whose path equals ImageUtils.getStoragePath exactly. A stored path
        // without the trailing "/" would match no row.
        list.setItemChecked(paths.indexOf(ImageUtils.getStoragePath(this)), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // mkdirs does nothing if the folder already exists, and it runs before the path is
                // saved, so the stored choice points at a folder that was just made.
                new File(path).mkdirs();
                PrefsUtils.putString2(SelectStorageActivity.this, STORAGE_PATH_KEY, path);
                // The caller gets RESULT_OK with "path" only after a tap. Pressing back leaves the
                // default result.
                setResult(RESULT_OK, new Intent().putExtra("path", path));
                finish();
            }
        });
    }
}
