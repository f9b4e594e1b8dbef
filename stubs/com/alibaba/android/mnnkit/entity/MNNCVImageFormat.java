// Stand-in for the MNN kit's image formats; only NV21 is read.
package com.alibaba.android.mnnkit.entity;

public enum MNNCVImageFormat {
    YUV_NV21
}
