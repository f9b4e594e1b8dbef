package com.vc.deepselfie.consts;

/**
 * Process-wide state in static fields; it is lost when the process ends.
 */
public class Session {
    // Set by checkSubscriptions when a stored subscription is still active.
    public static boolean SUB_MONTH_ACTIVE = false;
    // The launcher's category: an index of AppConst.IMG_MENUS, or -1 for Trending.
    public static int CATEGORY_ID = -1;
}
