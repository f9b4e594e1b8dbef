// Stand-in for OpenCV's Android loader: it loads the natives of org.openpnp:opencv instead.
package org.opencv.android;

public class OpenCVLoader {
    /**
     * Always true, unlike OpenCV.
     */
    public static boolean initDebug() {
        nu.pattern.OpenCV.loadLocally();
        return true;
    }
}
