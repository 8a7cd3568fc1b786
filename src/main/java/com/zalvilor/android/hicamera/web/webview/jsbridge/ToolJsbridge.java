/*
 * Serves three page-script functions: "doToast" shows a short toast, "doMateria" opens the tool
 * selection screen, and "applyMateria" opens the web camera with a given material. Each one uses
 * the web view's context, and the callback id is never used.
 */
package com.zalvilor.android.hicamera.web.webview.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvilor.android.hicamera.camera.mask.DownloadStatus;
import com.zalvilor.android.hicamera.camera.mask.WebCameraActivity;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.web.webview.HawkWebView;
import com.zalvilor.android.hicamera.web.webview.JSInterface;
import com.zalvilor.android.tool.ToolSelectActivity;
import com.ralsadex.framework.log.LogUtils;

import org.json.JSONObject;

public class ToolJsbridge implements JSInterface {
    @Override
    public void excute(HawkWebView webcontext, String func, String params, int callbackId) {

        final Context context = webcontext.getContext();
        if (!TextUtils.isEmpty(func)) {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.d("==ToolJsbridge==", "func=" + func);
            }

            if (func.equalsIgnoreCase("doToast")) {
                String content = "";
                // A params string that is not JSON or lacks "content" makes the method return
                // without showing a toast.
                try {
                    JSONObject temp = new JSONObject(params);
                    content = temp.getString("content");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                final String toastContent = content;
                // Empty content shows nothing. The toast is posted to the web view so that it runs
                // on that view's thread.
                if (!TextUtils.isEmpty(content) && webcontext != null) {
                    webcontext.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, toastContent, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }


            if (func.equalsIgnoreCase("doMateria")) {
                Intent intent = new Intent(context, ToolSelectActivity.class);
                if (webcontext != null) {
                    // The web view's activity id travels to ToolSelectActivity as the "activityId"
                    // extra.
                    intent.putExtra("activityId", webcontext.getActivityId());
                }
                context.startActivity(intent);

            }

            if (func.equalsIgnoreCase("applyMateria")) {
                int typeID = -1;
                int materialID = -1;
                // A params string without integer "typeid" and "materialid" returns before any
                // activity starts.
                try {
                    JSONObject temp = new JSONObject(params);
                    typeID = temp.getInt("typeid");
                    materialID = temp.getInt("materialid");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                Intent intent = new Intent(context, WebCameraActivity.class);
                Bundle bundle = new Bundle();
                Material material = new Material();
                material.typeId = typeID;
                material.id = materialID;
                // The material is sent as already DOWNLOADED, inside the "material" parcelable,
                // with intent_type 0.
                material.status = DownloadStatus.DOWNLOADED;
                bundle.putParcelable("material", material);
                intent.putExtra("intent_type", 0);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

}
