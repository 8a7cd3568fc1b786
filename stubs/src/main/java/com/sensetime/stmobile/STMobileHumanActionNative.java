// Stand-in for SenseTime's face-tracking native library (not served, native code): holds nothing.
package com.sensetime.stmobile;

public class STMobileHumanActionNative {
}
