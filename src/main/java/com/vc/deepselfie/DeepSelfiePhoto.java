/*
 * Lets the user pick or shoot a selfie, swaps its face with bundled asset images chosen by
 * swiping, and gates the result behind ads or a subscription. onCreate wires the views, shows the
 * last saved source image or launches the gallery or camera, and sets up face detection, swipe
 * handling, interstitial ads and billing. onActivityResult keeps a new image only if a face is
 * detected in it, and saves it to the default path. Each swipe picks a target asset and runs
 * generateFakeBitmap, which detects faces in both bitmaps, merges them side by side and runs the
 * native swapper. It then counts the use toward ads or the subscription dialog. Subscription
 * status lives in the shared Session.SUB_MONTH_ACTIVE flag, rebuilt from purchase times kept in
 * default shared preferences; it decides whether ads appear and whether saved images get stamped.
 */
package com.vc.deepselfie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.payment.api.NativeBillingClientManager;
import com.payment.api.OnPurchaseCallBack;
import com.pixeleyes.faceswap.IFaceSwapper;
import com.vc.deepselfie.api.FaceNN;
import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.consts.Session;
import com.vc.deepselfie.utils.ActionUtils;
import com.vc.deepselfie.utils.BitmapDrawUtils;
import com.vc.deepselfie.utils.BitmapUtils;
import com.vc.deepselfie.utils.DeepFakeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;

public class DeepSelfiePhoto extends Activity {
    private static final String TAG = "DeepSelfiePhoto";
    private ImageView imgOutput;

    /**
     * Index of the current image inside the selected category; swipes move it up or down, and
     * changeMenuItem wraps it into range.
     */
    private int currentMenuID = 0;
    /**
     * Asset path of the current target image, such as "img/<dir>/<index>.png".
     */
    private String path;
    private View wizardDialog;

    /**
     * bitmap holds the last swapped result and stays null until a generation succeeds, which
     * saveBitmap checks; sourceBitmap is the user's face and targetBitmap is the asset face.
     */
    private Bitmap bitmap, sourceBitmap, targetBitmap;
    /**
     * Request code that chooses the picker: 256 opens the gallery and any other value opens the
     * camera with request code 258.
     */
    public static int INPUT_SOURCE = 256;
    private InterstitialAd interstitial;
    /**
     * Counts generations by a non-subscriber; checkUsage resets it after every third one.
     */
    private int usageCounter = 0;
    private View subsView;
    /**
     * Subscription product bought by the subs button; selectPriceModel changes it.
     */
    private String productID = "sub_month1";

    static {
        // Loads the OpenCV native library when the class loads, so Mat and Utils calls work before
        // any face swap.
        OpenCVLoader.initDebug();
    }

    /**
     * Creates the interstitial with a listener that shows the ad as soon as it finishes loading,
     * so each later showAd call both loads and displays one. The first ad is requested here only
     * for non-subscribers.
     */
    public void prepareAD() {
        try {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitial.show();
                }
            });

            if (Session.SUB_MONTH_ACTIVE != true) {
                showAd();
            }

        } catch (Exception exp) {
            Log.e(TAG, Log.getStackTraceString(exp));
        }
    }

    /**
     * Needs prepareAD to have run first; otherwise interstitial is null and the exception is only
     * logged.
     */
    public void showAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * Must run before prepareMenu and checkInputSource, because both use imgOutput, which is
     * assigned here.
     */
    private void prepare() {
        try {
            imgOutput = findViewById(R.id.img_output);

            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveBitmap();
                }
            });

            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    back();
                }
            });

            wizardDialog = findViewById(R.id.wizardDialog);
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);

            // The help overlay shows on every start until the user picks "don't show again", which
            // stores false under PHWIZARD.
            if (prefs.getBoolean("PHWIZARD", true)) {
                wizardDialog.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.wizardOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wizardDialog.setVisibility(View.GONE);
                }
            });


            findViewById(R.id.wizardNot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wizardDialog.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PHWIZARD", false);
                    editor.commit();
                }
            });

            // The picker is started before faceNN is created, but the detector is needed only once
            // the picker returns, so it is ready by then. A previously saved image is shown at
            // once without detection.
            checkInputSource();
            faceNN = new FaceNN();
            faceNN.initialize(this);

        } catch (Exception exp) {
            Log.e(TAG, Log.getStackTraceString(exp));
        }
    }

    /**
     * Asks for confirmation; only the positive button finishes the activity, and the negative one
     * just closes the dialog.
     */
    public void back() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Back");
        dialog.setMessage("Are sure you to back ?");
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * Reuses the image saved by checkInputBitmap when it exists. Otherwise it starts the gallery
     * (request 256) or the camera (request 258), and onActivityResult handles the result under the
     * same code.
     */
    private void checkInputSource() {
        File input = new File(AppConst.DEFAULT_IMAGE_PATH);
        if (input.exists()) {
            sourceBitmap = BitmapFactory.decodeFile(AppConst.DEFAULT_IMAGE_PATH);
            imgOutput.setImageBitmap(sourceBitmap);
            Log.e(TAG, "Already image selected :" + AppConst.DEFAULT_IMAGE_PATH);
            return;

        }

        if (INPUT_SOURCE == 256) {
            ActionUtils.startImageContentAction(this, 256);
        } else {
            ActionUtils.startCamera(this, 258);
        }
    }

    /**
     * All four swipe directions step through the category: up and right move forward, left and
     * down move back, and each step regenerates the swap.
     */
    private void prepareMenu() {
        try {
            imgOutput.setOnTouchListener(new OnSwipeTouchListener(DeepSelfiePhoto.this) {
                @Override
                public void onSwipeTop() {
                    currentMenuID++;
                    changeMenuItem();
                }

                @Override
                public void onSwipeRight() {
                    currentMenuID++;
                    changeMenuItem();
                }

                @Override
                public void onSwipeLeft() {
                    currentMenuID--;
                    changeMenuItem();
                }

                @Override
                public void onSwipeBottom() {
                    currentMenuID--;
                    changeMenuItem();
                }
            });
        } catch (Exception exp) {
            Log.e(TAG, Log.getStackTraceString(exp));
        }
    }

    /**
     * Each IMG_MENUS entry is "directory,count". For "faces,5" with currentMenuID 3 the path
     * becomes "img/faces/3.png". With CATEGORY_ID -1 the index is ignored and a random image from
     * a random category is used.
     */
    private void changeMenuItem() {
        if (Session.CATEGORY_ID != -1) {

            String[] categoryInfo = AppConst.IMG_MENUS[Session.CATEGORY_ID].split(",");
            String categoryDir = categoryInfo[0];
            int numberOfImgs = Integer.valueOf(categoryInfo[1]);

            // Swiping back from the first image jumps to the last one; with numberOfImgs 5 the
            // index becomes 4.
            if (currentMenuID < 0)
                currentMenuID = numberOfImgs - 1;

            // After this step currentMenuID stays between 0 and numberOfImgs - 1. With
            // numberOfImgs = 5, swiping back from 0 gives 4, and swiping forward from 4 goes to 5
            // and then wraps to 0.
            currentMenuID = numberOfImgs > currentMenuID ? currentMenuID : 0;

            path = "img/" + categoryDir + "/" + currentMenuID + ".png";
            Log.e(TAG, " path :" + path + " numberOfImgs :" + numberOfImgs + " menuID :" + currentMenuID);

        } else {
            path = generateTrendingImgPath();
        }

        // The new target is loaded before the swap, and usage is counted after it even when
        // generateFakeBitmap returns null.
        targetBitmap = BitmapUtils.getBitmapFromAsset(DeepSelfiePhoto.this, path);

        generateFakeBitmap();
        checkUsage();

    }

    /**
     * Order matters: prepare sets imgOutput and faceNN, prepareMenu needs imgOutput, prepareAD
     * creates the interstitial that showAd uses, and prepareSubs assigns subsView, which
     * checkUsage shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_photo);
        prepare();
        prepareMenu();
        prepareAD();
        prepareSubs();
    }

    /**
     * Both the ad button and the close button hide the dialog and show an ad instead, so
     * dismissing the offer still costs an ad. The subs button starts a purchase of whatever
     * productID currently holds.
     */
    private void prepareSubs() {
        try {
            subsView = findViewById(R.id.dialog_subs);

            findViewById(R.id.ad_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAd();
                    subsView.setVisibility(View.GONE);
                }
            });

            findViewById(R.id.subs_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToast("Subscription start processing ... ");
                    NativeBillingClientManager.startSubPurchase(productID);
                }
            });

            findViewById(R.id.dialog_subs_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAd();
                    subsView.setVisibility(View.GONE);
                }
            });


            NativeBillingClientManager.init(this, new OnPurchaseCallBack() {
                @Override
                public void responseCode(final int responseCode) {
                    Log.e(TAG, "payment got error responseCode:  code = " + responseCode);
                    showToast("Payment processed with error!");
                }

                // Only the first purchase in the list is checked and stored, and only when its
                // signature verifies. The subscription state is then rebuilt on the UI thread,
                // because checkSubscriptions touches views.
                @Override
                public void onPaySuccess(List<Purchase> purchases) {
                    Log.d(TAG, "onPaySuccess: " + purchases.toString());
                    if (purchases == null || purchases.size() == 0) {
                        return;
                    }
                    Purchase purchase = purchases.get(0);
                    String sku = purchases.get(0).getSku();
                    String purchaseToken = purchases.get(0).getPurchaseToken();
                    boolean validSignature = NativeBillingClientManager.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                    Log.d(TAG, "onPaySuccess  verification ------------------------->: " + validSignature);
                    if (validSignature) {
                        storeLocalIAP(purchase);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkSubscriptions();
                        }
                    });
                }

                @Override
                public void onUserCancel() {
                    Log.d(TAG, "onUserCancel: ");
                }
            });

            // Waits 2000 ms, giving the billing client time to connect, then restores owned
            // subscriptions. Each item is stored only when its signature verifies and its purchase
            // state is 1.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NativeBillingClientManager.getServiceConnected();
                    List<Purchase> resultAll = NativeBillingClientManager.queryPurchases("subs");
                    if (resultAll != null && resultAll.size() > 0) {
                        for (Purchase item : resultAll) {
                            String skuStr = item.getSku();

                            boolean validSignature = NativeBillingClientManager.verifyValidSignature(item.getOriginalJson(), item.getSignature());
                            if (validSignature && item.getPurchaseState() == 1) {
                                // Grant entitlement to the user.
                                storeLocalIAP(item);
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkSubscriptions();
                        }
                    });
                }
            }, 2000);

        } catch (Exception exp) {
            Log.e(TAG, Log.getStackTraceString(exp));
        }
    }

    /**
     * Highlights the tapped price option and clears the other three; indices 0 to 3 map to
     * sub_month1, sub_month3, sub_month6 and sub_month12, so the subs button buys the highlighted
     * plan.
     */
    public void selectPriceModel(View view) {
        try {
            int[] priceItems = {R.id.subs_price1, R.id.subs_price2, R.id.subs_price3, R.id.subs_price4};

            for (int i = 0; i < priceItems.length; i++) {
                if (view.getId() == priceItems[i]) {
                    findViewById(priceItems[i]).setBackgroundResource(R.drawable.subs_dlg_price_active_bg);

                    if (i == 0) {
                        productID = "sub_month1";
                    }

                    if (i == 1) {
                        productID = "sub_month3";

                    }
                    if (i == 2) {
                        productID = "sub_month6";

                    }
                    if (i == 3) {
                        productID = "sub_month12";
                    }

                } else {
                    findViewById(priceItems[i]).setBackground(null);
                }
            }
        } catch (Exception exp) {
            Log.e(TAG, Log.getStackTraceString(exp));
        }
    }

    /**
     * Keeps one entry per product, keyed by the product ID, with the purchase time in
     * milliseconds; a later purchase of the same product overwrites it.
     */
    public void storeLocalIAP(Purchase purchase) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(purchase.getSku(), purchase.getPurchaseTime());
        editor.commit();
    }

    /**
     * Returns -1 when the product was never stored, which checkSubscriptions treats as not owned.
     */
    public long getLocalIAP(String sku) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        long purchaseTime = settings.getLong(sku, -1);
        return purchaseTime;
    }

    /**
     * Resets the flag first, so it ends up true only if some stored product passes the date test.
     * A product counts as active only when its stored time lies after the current time, and it
     * then marks its own price row as active and the header as pro.
     */
    private void checkSubscriptions() {
        Session.SUB_MONTH_ACTIVE = false;

        String[] subsPool = {"sub_month1", "sub_month3", "sub_month6", "sub_month12"};
        for (String sub : subsPool) {
            long purchase = getLocalIAP(sub);
            if (purchase != -1) {
                Date date = new Date(purchase);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                Date nowDate = new Date();
                if (calendar.getTime().after(nowDate)) {
                    Session.SUB_MONTH_ACTIVE = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.subs_h2)).setText(R.string.subs_h2_pro);
                        }
                    });

                    if (sub.equals("sub_month1")) {
                        ((TextView) findViewById(R.id.subs_text13)).setText(R.string.subs_active);
                    }

                    if (sub.equals("sub_month3")) {
                        ((TextView) findViewById(R.id.subs_text33)).setText(R.string.subs_active);
                    }

                    if (sub.equals("sub_month6")) {
                        ((TextView) findViewById(R.id.subs_text63)).setText(R.string.subs_active);
                    }

                    if (sub.equals("sub_month12")) {
                        ((TextView) findViewById(R.id.subs_text123)).setText(R.string.subs_active);
                    }
                }

            }
        }

    }

    /**
     * For a non-subscriber the first and second uses each load an ad, the third opens the
     * subscription dialog and resets the counter to 0, and the cycle repeats. Subscribers are
     * never counted.
     */
    public void checkUsage() {
        if (Session.SUB_MONTH_ACTIVE != true) {
            usageCounter++;
            if (usageCounter >= 3) {
                subsView.setVisibility(View.VISIBLE);
                usageCounter = 0;
            } else {
                showAd();
            }
        }
    }

    /**
     * Picks a category uniformly, then an index from 0 to count - 1; for an entry "faces,5"
     * randomID is 0 to 4.
     */
    private String generateTrendingImgPath() {
        Random random = new Random();
        int trendingID = random.nextInt(AppConst.IMG_MENUS.length);
        String[] categoryInfo = AppConst.IMG_MENUS[trendingID].split(",");
        String categoryDir = categoryInfo[0];
        int randomID = random.nextInt(Integer.valueOf(categoryInfo[1]));
        String path = "img/" + categoryDir + File.separator + randomID + ".png";
        Log.e(TAG, "Random path :" + path);
        return path;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DeepSelfiePhoto.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Gallery results (256) are read through the content resolver; camera results (258) are read
     * from the temporary camera file and also get a rotation correction. Both are resized before
     * the face check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                Uri uri = data.getData();
                InputStream inputStream = null;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    sourceBitmap = BitmapFactory.decodeStream(inputStream);

                    sourceBitmap = BitmapUtils.getResizedBitmap(sourceBitmap);
                    checkInputBitmap();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The stream is closed after decoding, whether the decode succeeded or the file
                // could not be opened.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 258) {
            if (resultCode == Activity.RESULT_OK) {

                sourceBitmap = BitmapFactory.decodeFile(AppConst.CAMERA_TMP_IMAGE_PATH);
                sourceBitmap = BitmapUtils.getResizedBitmap(sourceBitmap);
                sourceBitmap = BitmapUtils.checkImageRotation(AppConst.CAMERA_TMP_IMAGE_PATH, sourceBitmap);
                checkInputBitmap();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A picture without a detectable face is rejected and the picker runs again. If an image was
     * saved at the default path earlier, that one is shown instead of asking again. Only accepted
     * images are saved, so later starts reuse them.
     */
    private void checkInputBitmap(){
        if(checkFace(sourceBitmap) != true){
            showToast("Face is not be detected !");
            checkInputSource();
            return;
        }

        BitmapUtils.saveBitmap(AppConst.DEFAULT_IMAGE_PATH, sourceBitmap);
        imgOutput.setImageBitmap(sourceBitmap);


    }

    /**
     * Uses the first detected face of each image. Any exception, including one from an image where
     * nothing was detected, is logged and null is returned without updating the view.
     */
    private Bitmap generateFakeBitmap() {

        try {
            FaceDetectionReport[] reportsTarget = detectFace(targetBitmap);
            FaceDetectionReport[] reportsSource = detectFace(sourceBitmap);

            Rect[] srcRects = reportsSource != null ? new Rect[]{reportsSource[0].rect} : null;
            PointF[] srcPoints = DeepFakeUtil.convertPoints(reportsSource[0].keyPoints);

            Rect[] tgtRects = reportsTarget != null ? new Rect[]{reportsTarget[0].rect} : null;
            PointF[] tgtPoints = DeepFakeUtil.convertPoints(reportsTarget[0].keyPoints);

            // Target feature points first, then source points shifted right into the merged image
            Point[] points = new Point[22];
            // The loops fill indices 0 onward with target points and 11 onward with source points,
            // matching the 22-slot layout when each feature list has 11 points.
            PointF[] featurePoints = DeepFakeUtil.getFeaturePoints(tgtPoints);
            for (int i = 0; i < featurePoints.length; i++) {
                points[i] = new Point(featurePoints[i].x, featurePoints[i].y);
            }
            PointF[] featurePointsSrc = DeepFakeUtil.getFeaturePoints(srcPoints);
            for (int i = 0; i < featurePointsSrc.length; i++) {
                // Source points are shifted right by the target width because the merged bitmap
                // places the source beside the target. With a target width of 400, a source point
                // at x 50 becomes 450.
                points[i + 11] = new Point(targetBitmap.getWidth() + featurePointsSrc[i].x, featurePointsSrc[i].y);
            }

            MatOfPoint2f faceKps = new MatOfPoint2f(points);
            Log.e(TAG, "points size :" + tgtPoints.length);

            // The source face rect gets the same shift by the target width, keeping it aligned
            // with the shifted key points.
            Rect rect = new Rect(srcRects[0].left + targetBitmap.getWidth(), srcRects[0].top, srcRects[0].right + targetBitmap.getWidth(), srcRects[0].bottom);
            // Android Rect stores left, top, right and bottom, while OpenCV Rect takes x, y, width
            // and height, so width() and height() are used for the conversion.
            org.opencv.core.Rect[] facePositions = new org.opencv.core.Rect[]{new org.opencv.core.Rect(tgtRects[0].left, tgtRects[0].top, tgtRects[0].width(), tgtRects[0].height()), new org.opencv.core.Rect(rect.left, rect.top, rect.width(), rect.height())};

            bitmap = BitmapUtils.mergeBitmap(targetBitmap, sourceBitmap);
            Mat mat = new Mat();
            Utils.bitmapToMat(bitmap, mat);
            MatOfRect tempFaceRects = new MatOfRect(facePositions);
            // The native swapper edits the merged Mat in place through its native address, so the
            // result is copied back into the same bitmap afterwards.
            IFaceSwapper.swapFaces(mat.getNativeObjAddr(), tempFaceRects.getNativeObjAddr(), faceKps.getNativeObjAddr());
            Utils.matToBitmap(mat, bitmap);
            // Crops the region starting at x equal to the target width, with the source's size, so
            // only the source image carrying the swapped face remains.
            bitmap = Bitmap.createBitmap(bitmap, targetBitmap.getWidth(), 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Caching is disabled because every swap produces a new bitmap object with
                    // different pixels.
                    Glide.with(DeepSelfiePhoto.this).load(bitmap).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imgOutput);
                }
            });

        } catch (Exception exp) {
            Log.e(TAG, Log.getStackTraceString(exp));
            return null;

        }
        return bitmap;
    }

    private void showTargetBitmap() {
        imgOutput.setImageBitmap(targetBitmap);
    }

    private FaceNN faceNN;

    /**
     * True when the detector returns at least one face; a null or empty report gives false.
     */
    public boolean checkFace(Bitmap bmp) {
        boolean response = false;
        FaceDetectionReport[] report = detectFace(bmp);
        if (report != null && report.length > 0) {
            response = true;
        }

        return response;
    }

    /**
     * Returns the detector's array unchanged. The loop reads each report's flat keyPoints array as
     * 106 x,y pairs, with point i at indices 2i and 2i+1, so it expects at least 212 values per
     * face.
     */
    public FaceDetectionReport[] detectFace(Bitmap bitmap) {

        FaceDetectionReport[] detectionReport = faceNN.getDetectionReport(bitmap);

        if (detectionReport != null) {
            for (int key = 0; key < detectionReport.length; key++) {
                FaceDetectionReport report = detectionReport[key];
                PointF[] onlyPointList = new PointF[106];

                for (int i = 0; i < 106; i++) {
                    float x = report.keyPoints[i * 2];
                    float y = report.keyPoints[i * 2 + 1];
                    onlyPointList[i] = new PointF(x, y);
                }

                int startRectX = report.rect.left;
                int startRectY = report.rect.top;

                int sizeX = report.rect.right;
                int sizeY = report.rect.bottom;

            }
        }
        return detectionReport;
    }

    /**
     * Non-subscribers get a stamp drawn on the result before it is written to the temporary path.
     * That path is passed to PublishActivity under PATH_KEY.
     */
    private void saveBitmap() {
        try {
            if (bitmap == null) {
                showToast("Please generate deep fake photo first !");
                return;
            }

            File directory = new File(AppConst.MAIN_DIR);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            if (Session.SUB_MONTH_ACTIVE != true) {
                BitmapDrawUtils.doStampOn(bitmap);
            }

            BitmapUtils.saveBitmap(AppConst.TMP_IMAGE_PATH, bitmap);

            final Intent intent = new Intent(this, PublishActivity.class);
            intent.putExtra("PATH_KEY", AppConst.TMP_IMAGE_PATH);
            startActivity(intent);


        } catch (Exception exp) {
            Log.e(TAG, Log.getStackTraceString(exp));
        }
    }
}
