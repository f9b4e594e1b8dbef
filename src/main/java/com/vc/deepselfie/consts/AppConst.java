/*
 * Holds the image categories and the fixed file paths of the app's working folder on external
 * storage.
 */
package com.vc.deepselfie.consts;

import android.os.Environment;

public class AppConst {
    // Each entry is "folder,count": the target images are img/<folder>/0.png to <count - 1>.png.
    public static final String[] IMG_MENUS = {"celebrity,3", "cartoon,3"};

    /**
     * Built once when the class loads. Every path below is a file name appended to this folder.
     */
    public static final String MAIN_DIR = Environment.getExternalStorageDirectory() + "/DeepSelfie/";
    public static final String DEFAULT_IMAGE_PATH = MAIN_DIR + "face.png";
    public static final String CAMERA_TMP_IMAGE_PATH = MAIN_DIR + "camera.jpg";
    public static final String TMP_IMAGE_PATH = MAIN_DIR + "deepfake.png";
    public static final String GIF_TMP_IMAGE_PATH = MAIN_DIR + "deepfake.gif";
    public static final String MP4_TMP_IMAGE_PATH = MAIN_DIR + "deepfake.mp4";
    /**
     * Ends in a slash, so frame file names can be appended directly.
     */
    public static final String TMP_FRAME_REC_PATH = MAIN_DIR + "frames/";
}
