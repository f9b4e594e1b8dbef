/*
 * Shows a live camera preview, swaps the user's face into a bundled asset image chosen by swiping,
 * and draws each swapped frame on a transparent surface laid over the camera view. Each preview
 * frame goes from onPreviewFrame to drawResult and then generateFakeBitmap, which writes the
 * result into the camera view's shared mCacheBitmap. The record button starts a background thread
 * that, for a configured number of seconds, copies that bitmap into a GIF encoder and then opens
 * the publish screen. Ads, a subscription dialog and purchase records kept in default
 * SharedPreferences drive Session.SUB_MONTH_ACTIVE, which decides whether ads appear and recorded
 * frames get a stamp. The view setup in doRun waits for the camera permission, while both face
 * detectors are created asynchronously, so frames and swipes can arrive before either detector
 * exists.
 */
package com.vc.deepselfie;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNCVImageFormat;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.android.billingclient.api.Purchase;
import com.bilibili.burstlinker.BurstLinker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.payment.api.NativeBillingClientManager;
import com.payment.api.OnPurchaseCallBack;
import com.pixeleyes.faceswap.IFaceSwapper;
import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.consts.Session;
import com.vc.deepselfie.utils.AnimatedGifEncoder;
import com.vc.deepselfie.utils.BitmapDrawUtils;
import com.vc.deepselfie.utils.BitmapUtils;
import com.vc.deepselfie.utils.Common;
import com.vc.deepselfie.utils.DeepFakeUtil;
import com.vc.deepselfie.utils.PermissionUtils;
import com.vc.deepselfie.view.CameraView;
import com.vc.deepselfie.view.CircleProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;

public class DeepSelfieActivity extends Activity {
    private static final String TAG = "DeepSelfieActivity";
    /**
     * Video-mode detector run on raw NV21 preview bytes in onPreviewFrame; it stays null until
     * asynchronous creation succeeds, and frames are skipped until then.
     */
    private FaceDetector mFaceDetector;
    /**
     * Image-mode detector run on bitmaps: the chosen asset image (targetReports) and each
     * converted preview frame (sourceReports). It is null until created, so calls made before then
     * throw and are caught by the callers.
     */
    private FaceDetector photoFaceDetector;
    /**
     * Cleared while switchCamera runs so onPreviewFrame returns early; it is written on the main
     * thread and read in the preview callback.
     */
    private boolean isRunning = true;
    /**
     * Swipe position inside the selected category; swipes move it by one and changeMenuItem wraps
     * it into range.
     */
    private int currentMenuID = 0;
    private Runnable initViewRunnable;
    private SurfaceHolder mDrawSurfaceHolder;
    /**
     * Faces found in targetBitmap, the asset image; only element 0 is used for the swap.
     */
    FaceDetectionReport[] targetReports;
    /**
     * Faces found in sourceBitmap, the latest preview frame; replaced on every frame.
     */
    FaceDetectionReport[] sourceReports;
    /**
     * Latest preview frame as a bitmap, set by drawResult just before generateFakeBitmap reads it.
     */
    private Bitmap sourceBitmap;
    /**
     * Asset image loaded by changeMenuItem; it is also the left half of the coordinate space the
     * swap points use.
     */
    private Bitmap targetBitmap;
    /**
     * Asset path of the current target image, set by changeMenuItem.
     */
    private String path;
    /**
     * Counts iterations of the recording loop; a frame is sampled only when it is a multiple of
     * 300.
     */
    private int bitmapCounter = 0 ;
    /**
     * Number of numbered PNG frames that shareMP4 and generateGIF read, from index 0 up; the
     * record button resets it to 0.
     */
    private int totalFrames = 0 ;
    /**
     * Counts checkUsage calls by non-subscribers and drops back to 0 when the dialog is shown.
     */
    private int usageCounter = 0;
    /**
     * GIF encoder for the current recording; null means makeRecord must create and init a new one.
     */
    private BurstLinker burstLinker;
    /**
     * SKU bought by the subscribe button, changed by selectPriceModel.
     */
    private String productID = "sub_month1";
    private View subsView;
    /**
     * Set by the record thread before makeRecord and cleared in its finally block; makeRecord
     * records only while it is true.
     */
    private boolean isRecording = false;
    private CircleProgressBar progressBar;
    private ImageView recordImageView;
    private ImageView imageView;
    private View frameLayout;
    /**
     * System.nanoTime() at recording start, the base for the duration check and the progress
     * percentage.
     */
    private long startTime;
    /**
     * Recording length in seconds, read from the RECORD_TIME preference with a default of 15.
     */
    private int recordTime;
    private InterstitialAd interstitial;

    {
        // Defers doRun, which needs the camera, until the permission result arrives.
        initViewRunnable = new Runnable() {
            @Override
            public void run() {
                doRun();
            }
        };
    }

    /**
     * Assigned in doRun; until then it is null, so its preview callback and recording cannot run
     * before permission is granted.
     */
    protected CameraView mCameraView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);
        // CAMERA must stay first, because onRequestPermissionsResult checks only grantResults[0].
        String[] permissions = new String[] {  Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.askPermission(this, permissions, 10, initViewRunnable);

        // These steps run whether or not permission is granted; only doRun waits for the
        // permission result.
        detectScreenRotate();
        // Returns before the detectors exist; their fields are filled later by the listeners.
        createKitInstance();
        prepare();
        prepareAD();
        prepareSubs();
    }

    private void prepare() {
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.circleProgressBar);
        recordImageView = findViewById(R.id.recordBtn);
        recordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording runs on its own thread because makeRecord loops for recordTime seconds
                // and would block the UI thread.
                new Thread(){
                    @Override
                    public void run() {
                        try{
                            bitmapCounter = 0 ;
                            totalFrames = 0 ;
                            isRecording = true;
                            // Clearing the encoder makes makeRecord treat this as a new recording
                            // and call init.
                            burstLinker=null;
                            makeRecord();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        findViewById(R.id.camera_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        frameLayout = findViewById(R.id.frameLayout);
        // Top and right swipes move to the next image, left and bottom to the previous one;
        // changeMenuItem wraps the index and loads the image.
        frameLayout.setOnTouchListener(new OnSwipeTouchListener(DeepSelfieActivity.this) {
            public void onSwipeTop() {
                currentMenuID++;
                changeMenuItem();
            }

            public void onSwipeRight() {
                currentMenuID++;
                changeMenuItem();
            }

            public void onSwipeLeft() {
                currentMenuID--;
                changeMenuItem();
            }

            public void onSwipeBottom() {
                currentMenuID--;
                changeMenuItem();
            }

        });

    }

    /**
     * Loads an interstitial ad and shows it as soon as it loads. The listener shows the ad on
     * every successful load, so each showAd call leads to a display once loading finishes. The
     * first load happens here only when the static subscription flag is already false; prepareSubs
     * refreshes that flag only after its 2-second delay.
     */
    public void prepareAD() {
        try{
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitial.show();
                }

            });

            if(!Session.SUB_MONTH_ACTIVE)
                showAd();

        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));

        }

    }

    /**
     * Only starts loading; the ad appears in the onAdLoaded listener set up by prepareAD. If
     * prepareAD failed and interstitial is null, the exception is logged.
     */
    public void showAd() {
        try{
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));

        }
    }

    /**
     * Wires the subscription dialog's buttons and the billing callbacks, then restores stored
     * subscriptions after a delay.
     */
    private void prepareSubs() {
        try{
            subsView = findViewById(R.id.dialog_subs);
            // The ad button and the close button both request an ad, hide the dialog and show the
            // swipe area again, undoing what checkUsage does on every third use.
            findViewById(R.id.ad_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAd();
                    subsView.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            });

            findViewById(R.id.subs_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("Subscription start processing ... ");
                    // Buys the SKU last picked in selectPriceModel; the result arrives in the
                    // OnPurchaseCallBack set up below.
                    NativeBillingClientManager.startSubPurchase(productID);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            });

            findViewById(R.id.dialog_subs_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAd();
                    subsView.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            });


            // Purchase results are stored through storeLocalIAP and then reapplied through
            // checkSubscriptions.
            NativeBillingClientManager.init(this, new OnPurchaseCallBack() {
                @Override
                public void responseCode(int code) {
                    Log.e(TAG, "payment got error responseCode:  code = " + code);
                    showToast("Payment processed with error!");
                }

                @Override
                public void onPaySuccess(List<Purchase> list) {
                    Log.d(TAG, "onPaySuccess: "+list.toString());

                    // Only the first purchase in the list is looked at.
                    if(list==null||list.size()==0)return;

                    //store it local
                    Purchase purchased = list.get(0);
                    String sku = list.get(0).getSku();
                    String purchaseToken = list.get(0).getPurchaseToken();

                    boolean valid = NativeBillingClientManager.verifyValidSignature(purchased.getOriginalJson(), purchased.getSignature());

                    Log.d(TAG,"onPaySuccess  verification ------------------------->: "+valid);


                    // Only purchases whose signature checks out are stored, but the subscription
                    // state is recomputed either way.
                    if(valid){
                        storeLocalIAP(purchased);
                    }

                    // check the subscriptions again
                    DeepSelfieActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // checkSubscriptions sets TextView text directly, so it is posted to
                            // the UI thread.
                            checkSubscriptions();
                        }
                    });
                }

                @Override
                public void onUserCancel() {
                    Log.d(TAG, "onUserCancel: ");

                }

            });



            // Runs 2 seconds later on the main thread's Handler. It queries existing subscriptions
            // and stores each one that has a valid signature and is in the PURCHASED state, then
            // recomputes the subscription state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    NativeBillingClientManager.getServiceConnected();
                    List<Purchase> purchases = NativeBillingClientManager.queryPurchases("subs");
                    if(purchases!=null&&purchases.size()>0){

                        for(Purchase purchase:purchases){
                            String sku = purchase.getSku();
                            boolean isValid = NativeBillingClientManager.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                            if(isValid && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                storeLocalIAP(purchase);
                            }

                        }

                    }

                    // check the subscriptions again
                    DeepSelfieActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkSubscriptions();
                        }
                    });


                }
            }, 2000);


        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));

        }
    }

    /**
     * Click handler for the four price views, taking the clicked view. It highlights the clicked
     * one, clears the background of the others and maps its index to a SKU; for example, a click
     * on subs_price3 matches at i = 2 and selects "sub_month6". A view with any other id clears
     * all four and leaves productID unchanged.
     */
    public void selectPriceModel(View view) {
        try{
            int[] ids = {R.id.subs_price1,R.id.subs_price2,R.id.subs_price3,R.id.subs_price4};
            for(int i=0; i<ids.length; i++){
                if(view.getId() == ids[i]){
                    //change to active state
                    findViewById(ids[i]).setBackgroundResource(R.drawable.subs_dlg_price_active_bg);

                    if(i==0){
                        productID = "sub_month1";
                    }
                    if(i==1){
                        productID = "sub_month3";
                    }
                    if(i==2){
                        productID = "sub_month6";
                    }
                    if(i==3){
                        productID = "sub_month12";
                    }
                }else{
                    findViewById(ids[i]).setBackground(null);
                }
            }

        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));

        }

    }


    /**
     * Stores the purchase time under the SKU as key, overwriting any earlier entry; commit writes
     * it synchronously before returning.
     */
    public void storeLocalIAP(Purchase purchase) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong(purchase.getSku(), purchase.getPurchaseTime());
        editor.commit();
    }

    /**
     * Returns the stored purchase time for the SKU, or -1 when none was stored.
     */
    public long getLocalIAP(String  sku) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long restoredText = prefs.getLong(sku, -1);
        return restoredText;
    }


    /**
     * Resets the subscription flag, then goes through the four known SKUs. A SKU with no stored
     * time is skipped, and one counts as active only when its stored time is later than the
     * current time. Any active SKU sets the flag, switches the heading text and marks that SKU's
     * own price label, so more than one label can be marked. The SKU labels are set directly, so
     * callers must be on the UI thread.
     */
    private void checkSubscriptions() {
        Session.SUB_MONTH_ACTIVE = false;
        String[] skuList = {"sub_month1","sub_month3","sub_month6","sub_month12"};
        for(String sku : skuList){
            long time = getLocalIAP(sku);
            if(time == -1)continue;

            Date purchaseDate =  new Date(time);
            Calendar c = Calendar.getInstance();
            c.setTime(purchaseDate);
            Date now = new Date();
            if(!c.getTime().after(now)){
                continue;
            }
            Session.SUB_MONTH_ACTIVE = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.subs_h2)).setText(R.string.subs_h2_pro);
                }
            });

            if(sku.equals("sub_month1")){
                ((TextView) findViewById(R.id.subs_text13)).setText(R.string.subs_active);
            }
            if(sku.equals("sub_month3")){
                ((TextView) findViewById(R.id.subs_text33)).setText(R.string.subs_active);
            }
            if(sku.equals("sub_month6")){
                ((TextView) findViewById(R.id.subs_text63)).setText(R.string.subs_active);
            }
            if(sku.equals("sub_month12")){
                ((TextView) findViewById(R.id.subs_text123)).setText(R.string.subs_active);
            }

        }


    }

    /**
     * For non-subscribers, every call requests an ad except the third, which shows the
     * subscription dialog over the swipe area and resets the counter. The sequence is ad, ad,
     * dialog, and then it repeats.
     */
    public void checkUsage() {
        if(!Session.SUB_MONTH_ACTIVE){
            // Subscribers never reach this counter, so they get neither ads nor the dialog.
            usageCounter++;
            if(usageCounter>=3){
                // every third use shows the subscription dialog and resets the counter
                subsView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                usageCounter=0;
            }else{
                showAd();
            }
        }

    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DeepSelfieActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void switchCamera(){
        isRunning = false;
        mCameraView.switchCamera();
        isRunning = true;
    }

    /**
     * Example: for an entry "cats,5" the category is picked first, then an image index from 0 to
     * 4, giving a path such as img/cats/3.png.
     */
    private String generateTrendingImgPath() {
        Random r = new Random();
        // IMG_MENUS entries have the form "folder,count". The random index is from 0 to count-1,
        // the same range as the swipe in changeMenuItem.
        int categoryIndex = r.nextInt(AppConst.IMG_MENUS.length);
        String[] categoryInfo = AppConst.IMG_MENUS[categoryIndex].split(",");
        String categoryDir = categoryInfo[0];
        int imageNumber = Integer.valueOf(categoryInfo[1]);
        imageNumber = r.nextInt(imageNumber);
        String path = "img/"+categoryDir+ File.separator+imageNumber+".png";
        Log.e(TAG,"Random path :"+path);
        return path;
    }

    /**
     * Opens the publish screen with the file path under the "PATH_KEY" extra.
     */
    private void gotoPublish(String path) {
        Intent intent = new Intent(this, PublishActivity.class);
        intent.putExtra("PATH_KEY", path);
        startActivity(intent);
    }

    /**
     * Encodes the numbered PNG frames from 0 to totalFrames-1 into an MP4 at 25 frames per second.
     * Any failure is logged, and the finally block closes the channel even when encoding fails
     * partway.
     */
    private void shareMP4() {
        FileChannelWrapper ch = null;
        try {
            ch = NIOUtils.writableFileChannel(AppConst.MP4_TMP_IMAGE_PATH);
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(ch, Rational.R(25, 1));
            for (int i = 0; i < this.totalFrames; i++) {
                Bitmap bi  = BitmapFactory.decodeFile(AppConst.TMP_FRAME_REC_PATH+i+".png");
                encoder.encodeImage(bi);
            }
            encoder.finish();
        } catch (Exception e) {
            Log.e(TAG, "IO", e);
        } finally {
            NIOUtils.closeQuietly(ch);
        }
    }

    /**
     * Picks the next target image after a swipe, finds its faces with the image-mode detector and
     * counts the use for ads and the dialog.
     */
    public void changeMenuItem(){
        try{
            // A CATEGORY_ID of -1 selects trending mode, which picks a random image. Otherwise the
            // swipe index wraps: below 0 goes to numberOfImgs-1, and numberOfImgs goes to 0, so
            // the indices 0 to numberOfImgs-1 are used.
            if(Session.CATEGORY_ID!=-1){
                String[] categoryInfo = AppConst.IMG_MENUS[Session.CATEGORY_ID].split(",");
                String categoryDir = categoryInfo[0];
                int numberOfImgs = Integer.valueOf(categoryInfo[1]);
                // Example with 5 images: -1 becomes 4 on this line, and 5 becomes 0 on the next.
                currentMenuID = currentMenuID<0? numberOfImgs-1:currentMenuID;
                currentMenuID = currentMenuID<numberOfImgs? currentMenuID:0;

                 path = "img/"+categoryDir+"/"+currentMenuID+".png";
                Log.e(TAG," path :"+path+" numberOfImgs :"+ numberOfImgs+" menuID :"+currentMenuID);
            }else{
                //trending mode
                path = generateTrendingImgPath();
                Log.e(TAG," path :"+path+" currentMenuID :"+currentMenuID);
            }


            // targetReports is replaced even when no face is found, which turns off swapping until
            // a later image has one. If photoFaceDetector is still null the call throws, and the
            // catch also skips checkUsage for this swipe.
            targetBitmap = BitmapUtils.getBitmapFromAsset(this, path);
            targetReports = photoFaceDetector.inference(targetBitmap, 0, 0, 0, MNNFlipType.FLIP_NONE);
            checkUsage();
        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));

        }


    }

    /**
     * Records one GIF on the calling background thread. The loop spins without sleeping until
     * recordTime seconds have passed, counting iterations in bitmapCounter. On every 300th
     * iteration it snapshots the current output bitmap, if there is one, and appends it to the
     * GIF. The progress bar gets the elapsed time as a percentage, and the finally block always
     * restores the button and opens the publish screen only after a full run.
     */
    private void makeRecord() {
        boolean recorded = false;
        try{
            if(isRecording) {

                // A null burstLinker marks a fresh recording; the record button handler clears it
                // before calling this method. init needs mCacheBitmap to already exist, otherwise
                // this throws and the finally block runs at once without publishing.
                if(burstLinker==null){
                    File dir = new File(AppConst.TMP_FRAME_REC_PATH);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    burstLinker = new BurstLinker();
                    burstLinker.init(mCameraView.mCacheBitmap.getWidth(), mCameraView.mCacheBitmap.getHeight(), AppConst.GIF_TMP_IMAGE_PATH, BurstLinker.CPU_COUNT);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // The RECORD_TIME value is in seconds, since the loop multiplies it by 1e9 to
                    // get nanoseconds.
                    recordTime = prefs.getInt("RECORD_TIME", 15);
                    startTime = System.nanoTime();
                    progressBar.setProgress(1.0F);
                    runOnUiThread(()->{
                        progressBar.setVisibility(View.VISIBLE);
                        recordImageView.setVisibility(View.GONE);
                    });

                }

                // The L suffix keeps the product in long arithmetic: 15 s is 15,000,000,000 ns,
                // which is larger than an int can hold.
                while (System.nanoTime()-startTime <= recordTime*1000000000L){
                    try{
                        bitmapCounter++;
                        if(mCameraView.mCacheBitmap != null && !mCameraView.mCacheBitmap.isRecycled() && (bitmapCounter % 300 == 0)){
                            Log.e(TAG,"number of frames :"+ totalFrames);
                            // Non-subscribers get the stamp drawn onto a copy of the shared preview
                            // bitmap, taken while the preview thread is not writing it, so the live
                            // preview stays unstamped.
                            Bitmap frame;
                            synchronized (mCameraView) {
                                frame = mCameraView.mCacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            if(!Session.SUB_MONTH_ACTIVE){
                                BitmapDrawUtils.doStampOn(frame);
                            }

                            // Each sampled frame is appended to the GIF file opened by init at
                            // GIF_TMP_IMAGE_PATH.
                            burstLinker.connect(frame,4,0,0,0,300);
                        }

                        long spentTime = System.nanoTime() - startTime;
                        // Example: with recordTime 15 and 6 s elapsed, 6,000,000,000 * 100 /
                        // 15,000,000,000 = 40 percent.
                        long recordProgress = (spentTime *100) /(recordTime*1000000000L);
                        Log.e(TAG,"recording progress :"+ recordProgress);
                        progressBar.setProgress(recordProgress);

                    }catch(Exception e){
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // Reached only when the time loop finishes without an outer exception, so a failed
                // setup is never published.
                recorded = true;

            }
        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }finally {
            // The finally block runs on both success and failure: it clears the recording flag,
            // releases the encoder and swaps the progress bar back for the record button.
            isRecording = false;
            burstLinker.release();
            runOnUiThread(()->{
                progressBar.setVisibility(View.GONE);
                recordImageView.setVisibility(View.VISIBLE);
            });
            if (recorded) {
                gotoPublish(AppConst.GIF_TMP_IMAGE_PATH);
            }
        }
    }

    /**
     * Builds an animated GIF in memory from the numbered PNG frames from 0 to totalFrames-1,
     * deleting each file once it has been added. On an error it logs and returns whatever bytes
     * were written up to then; with totalFrames 0 it holds only what start and finish write.
     */
    public byte[] generateGIF() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try{

            Log.e(TAG, "Total number of frames --------------------->"+ totalFrames);
            AnimatedGifEncoder e = new AnimatedGifEncoder();
            e.start(bos);
            for(int i=0;i<totalFrames; i++) {
                String path = AppConst.TMP_FRAME_REC_PATH+i+".png";
                Bitmap b = BitmapFactory.decodeFile(path);
                e.addFrame(b);
                File f  = new  File(path);
                f.delete();

            }
            e.finish();

        }catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return bos.toByteArray();

    }
    /**
     * Writes the bytes from generateGIF to destPath; try-with-resources closes the stream even if
     * the write throws, and any error is only logged.
     */
    public void saveGif(String destPath) {
        try {
            byte[] createdGif =generateGIF();

            try (FileOutputStream fos = new  FileOutputStream(destPath)) {
                fos.write(createdGif);
            }
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
            ex.printStackTrace();
        }

    }

    /**
     * Creates two detectors asynchronously: video mode for the NV21 camera stream and image mode
     * for single bitmaps. Each listener fills its field on success. A failure is only logged and
     * leaves the field null, which disables the code that needs it.
     */
    void createKitInstance() {
        FaceDetector.FaceDetectorCreateConfig faceDetectorCreateConfig = new FaceDetector.FaceDetectorCreateConfig();
        faceDetectorCreateConfig.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;

        FaceDetector.createInstanceAsync(this, faceDetectorCreateConfig, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector detector) {
                mFaceDetector  = detector;
            }

            @Override
            public void onFailed(int code, Error error) {
                Log.e(Common.TAG, "create face detetector failed: " + error);
            }
        });

        FaceDetector.FaceDetectorCreateConfig photoFaceDetectorCreateConfig = new FaceDetector.FaceDetectorCreateConfig();
        photoFaceDetectorCreateConfig.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
        FaceDetector.createInstanceAsync(this, photoFaceDetectorCreateConfig, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector detector) {
                photoFaceDetector  = detector;
            }

            @Override
            public void onFailed(int code, Error error) {
                Log.e(Common.TAG, "create face detetector failed: " + error);
            }
        });

    }

    /**
     * Runs once the camera permission is granted. It puts the drawing surface on top with a
     * transparent format, so swapped frames appear over the camera preview, and hooks the
     * per-frame callback that runs detection and drawing.
     */
    void doRun() {
        SurfaceView mDrawSurfaceView = findViewById(R.id.surface_view);
        mDrawSurfaceView.setZOrderOnTop(true);
        mDrawSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mDrawSurfaceHolder = mDrawSurfaceView.getHolder();

        mCameraView = findViewById(R.id.camera_view);
        mCameraView.setPreviewCallback(new CameraView.PreviewCallback() {
            @Override
            public void onGetPreviewOptimalSize(int previewWidth, int previewHeight, int previewFormat, int cameraId) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
            }

            @Override
            public void onPreviewFrame(byte[] bytes, int width, int height, int rotation) {
                if (!isRunning) {
                    return;
                }

                if (mFaceDetector == null) {
                    return;
                }

                // Combines sensor rotation with device rotation; the front camera subtracts
                // because it is mirrored. Example: back camera 90 with rotateDegree 90 gives 180;
                // front camera 270 with rotateDegree 90 gives (630 - 90) % 360 = 180.
                int orientation = ((mCameraView.isFrontCamera() ? (360 + rotation) - rotateDegree : rotation + rotateDegree)) % 360;
                int outOrientation = 0;
                // The output orientation is adjusted only when system auto-rotate is off; for
                // example, the front camera with rotateDegree 90 gives 270.
                if (!screenAutoRotate()) {
                    outOrientation = ((mCameraView.isFrontCamera() ? 360 - rotateDegree : rotateDegree)) % 360;
                }

                long inferenceTimeCost = System.currentTimeMillis();
                // Front-camera frames are passed with FLIP_Y, back-camera frames with no flip.
                FaceDetectionReport[] reports = mFaceDetector.inference(bytes, width, height, MNNCVImageFormat.YUV_NV21, 62L,
                        orientation, outOrientation, mCameraView.isFrontCamera() ? MNNFlipType.FLIP_Y : MNNFlipType.FLIP_NONE);

                String timeCostText = (System.currentTimeMillis() - inferenceTimeCost) + "ms";
                Log.e(TAG,"timeCostText :"+timeCostText);
                Log.e(TAG,"  path :"+path);
                // Drawing and the swap run synchronously inside this callback, once for each
                // preview frame.
                drawResult(bytes);

            }


        });
    }


    /**
     * Releases only the detectors that were actually created, and stops orientation updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFaceDetector != null) {
            mFaceDetector.release();
        }
        if (photoFaceDetector != null) {
            photoFaceDetector.release();
        }
        mOrientationListener.disable();
    }

    /**
     * Returns targetBitmap after a swap, or null when either image has no face or something fails.
     * The bytes argument is not read; the source is the sourceBitmap field, so drawResult must set
     * it first. The result is written into mCameraView.mCacheBitmap under the mCameraView lock,
     * the same lock makeRecord uses for its copy.
     */
    private Bitmap generateFakeBitmap(byte[] bytes) {
        try{
            // The live camera frame is the source face and the chosen asset image
            // (targetReports/targetBitmap) is the target. Nothing is swapped unless both detections
            // found at least one face; only index 0 of each is used.
            sourceReports = photoFaceDetector.inference(sourceBitmap, 0, 0, 0, MNNFlipType.FLIP_NONE);
            Log.e(TAG,"path ------------------> :"+path);

            Log.e(TAG,"targetReports :"+targetReports);
            Log.e(TAG,"sourceReports :"+sourceReports);
            if(sourceReports!=null && sourceReports.length>0){

                if(targetReports!=null && targetReports.length>0){
                    Rect[] faceRects = new Rect[1];
                    org.opencv.core.Rect[] facePositions = new org.opencv.core.Rect[2];
                    faceRects[0] = sourceReports[0].rect;
                    PointF[] sourcePointF = DeepFakeUtil.convertPoints(sourceReports[0].keyPoints);
                    Rect[] targetFaceRects = null;
                    if (targetReports != null) {
                        targetFaceRects = new Rect[1];
                        targetFaceRects[0] = targetReports[0].rect;
                    }else{
                        return  null;
                    }
                    PointF[] targetPointF = DeepFakeUtil.convertPoints(targetReports[0].keyPoints);
                    // There are 22 slots: target feature points fill 0 to 10 and source points
                    // fill 11 to 21, so getFeaturePoints must return at most 11 points.
                    Point[] points = new Point[22];
                    PointF[] featurePoints = DeepFakeUtil.getFeaturePoints(targetPointF);
                    for (int i = 0; i < featurePoints.length ; i++) {
                        points[i] = new Point(featurePoints[i].x , featurePoints[i].y);
                    }
                    featurePoints = DeepFakeUtil.getFeaturePoints(sourcePointF);
                    for (int i = 0; i < featurePoints.length ; i++) {
                        // source points are offset by the target width
                        points[i+11] = new Point( targetBitmap.getWidth()+featurePoints[i].x , featurePoints[i].y);
                    }
                    MatOfPoint2f faceKps = new MatOfPoint2f(points);

                    Log.e(TAG,"points size :"+targetPointF.length);
                    // The source face rect is shifted into the same side-by-side space. Example:
                    // target width 600 and source left 100 give left 700.
                    Rect r = new Rect(targetBitmap.getWidth() + faceRects[0].left, faceRects[0].top, targetBitmap.getWidth()+faceRects[0].right, faceRects[0].bottom);

                    // Index 0 is the target face and index 1 the shifted source face, matching the
                    // order of the key points.
                    facePositions[0] = new org.opencv.core.Rect(targetFaceRects[0].left,  targetFaceRects[0].top, targetFaceRects[0].width(), targetFaceRects[0].height());
                    facePositions[1] = new org.opencv.core.Rect(r.left,  r.top, r.width(), r.height());
                    Mat mat = new Mat();
                    Utils.bitmapToMat(targetBitmap, mat);
                    MatOfRect tempFaceRects = new MatOfRect(facePositions);
                    // When the camera view reports a ready frame, its chain index flips between 0
                    // and 1 and the flag is cleared.
                    if(mCameraView.mFrameReady){
                        mCameraView.mChainIdx = 1-mCameraView.mChainIdx;
                        mCameraView.mFrameReady = false;
                    }


                    // Native swap call. The rects and points are passed as OpenCV native
                    // addresses, so mat, tempFaceRects and faceKps must stay alive until the call
                    // returns.
                    IFaceSwapper.realtimeProcess(targetBitmap, sourceBitmap,  mCameraView.mCacheBitmap, mat.getNativeObjAddr(), tempFaceRects.getNativeObjAddr(),faceKps.getNativeObjAddr());
                    Log.e(TAG,"output bitmap ---------------------> : "+mCameraView.mCacheBitmap +" w:"+ mCameraView.realWidth+" h :"+mCameraView.realHeight);

                    // An output bitmap the size of the target image is created on first use, so
                    // the copy below always has somewhere to write.
                    if(mCameraView.mCacheBitmap == null){
                        mCameraView.mCacheBitmap = Bitmap.createBitmap(mat.width(), mat.height(),Bitmap.Config.ARGB_8888);
                    }
                    synchronized (mCameraView) {
                        Utils.matToBitmap(mat,  mCameraView.mCacheBitmap);
                    }
                    // Releases the native OpenCV memory for mat, tempFaceRects and faceKps, which
                    // is not freed with the Java objects.
                    mat.release();
                    tempFaceRects.release();
                    faceKps.release();

                    return targetBitmap;
                }
            }
        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }


    /**
     * Draws one frame on the overlay. It locks the canvas, returning if the surface is not ready,
     * clears it to transparent, converts the preview bytes to sourceBitmap and runs the swap. If
     * an output bitmap exists, it is stretched over the whole canvas. The canvas is posted back in
     * finally only when it was locked.
     */
    private void drawResult(byte[] imgData) {
        Canvas canvas = null;
        try{
            canvas = mDrawSurfaceHolder.lockCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            sourceBitmap = DeepFakeUtil.convertStream2Bitmap(mCameraView.getCamera(), imgData);

            generateFakeBitmap(mCameraView.mData);

            if(mCameraView.mCacheBitmap != null) {

                // The source rect covers the whole bitmap and the destination rect covers the
                // whole canvas, so the image is scaled to fill it without keeping its aspect
                // ratio.
                canvas.drawBitmap(mCameraView.mCacheBitmap, new Rect(0, 0, mCameraView.mCacheBitmap.getWidth(), mCameraView.mCacheBitmap.getHeight()), new Rect(0,0, canvas.getWidth() , canvas.getHeight()), null);

            }

        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }finally {
            if (canvas != null) {
                mDrawSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

    }

    /**
     * Device rotation rounded to 0, 90, 180 or 270, updated by the orientation listener and read
     * by onPreviewFrame.
     */
    protected int rotateDegree;
    private OrientationEventListener mOrientationListener;
    private void detectScreenRotate() {
        // Callbacks arrive on the main thread and write rotateDegree, which the preview callback
        // reads.
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest multiple of 90: 44 gives 0, 50 gives 90, and 350 gives
                // 360, which the modulo below turns into 0.
                orientation = ((orientation + 45) / 90 * 90);
                // With auto-rotate on, the upside-down position is ignored and the previous value
                // is kept.
                if (screenAutoRotate() && ((orientation % 360) == 180)) {
                    return;
                }
                rotateDegree = orientation % 360;
            }
        };

        // Listens only when the device can report orientation; otherwise rotateDegree stays 0.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * Reads the system auto-rotate setting; if the setting is missing, result stays 0 and this
     * returns false.
     */
    protected boolean screenAutoRotate() {
        int result = 0;
        try {
            result = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result == 1;
    }

    /**
     * Handles only request code 10. Camera access, the first result, decides between running doRun
     * and closing the screen; the storage result is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initViewRunnable.run();
                } else {
                    Toast.makeText(this, "Please accept the camera permission!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
    }

}
