// Stand-in: a filter of the camera renderer.
package jp.co.cyberagent.android.gpuimage.a;

import jp.co.cyberagent.android.gpuimage.af;

public class a_2 extends af {
}
