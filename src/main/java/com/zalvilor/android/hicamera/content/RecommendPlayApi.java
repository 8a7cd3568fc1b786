package com.zalvilor.android.hicamera.content;

import com.zalvilor.android.hicamera.bean.HomeContentResponseBean;
import com.zalvilor.android.hicamera.bean.HomeContentVersion;

public interface RecommendPlayApi {

    @a.a.f(a = "/api/v1/recommendPlay")
    a.b<HomeContentResponseBean> getRecommendPlay();

    /**
     * The version path sits under the content path, so both share one prefix.
     */
    @a.a.f(a = "/api/v1/recommendPlay/version")
    a.b<HomeContentVersion> getRecommendPlayVersion();

}
