// Stand-in for the SenseTime filter pass drawn into a recording.
package com.zalvilor.android.sense.display;

public interface FilterRenderer {
}
