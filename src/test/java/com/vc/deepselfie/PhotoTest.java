/*
 * Drives DeepSelfiePhoto through its user flows under Robolectric: the first-run wizard, getting a
 * face from the gallery or the camera, swapping in a target face by swipe, saving to the publish
 * screen and leaving by back. setUp clears the shared static state and the saved face file before
 * each test, so start() opens the gallery picker unless startWithSavedFace wrote a face first.
 * Pictures come from TestSupport, and the FaceDetector here finds a face wherever pixels differ
 * clearly from the top-left one.
 */
package com.vc.deepselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        // Without this, a face file or INPUT_SOURCE left by an earlier test would change what
        // start() launches.
        TestSupport.reset();
    }

    private DeepSelfiePhoto start() {
        return Robolectric.buildActivity(DeepSelfiePhoto.class).setup().get();
    }

    private DeepSelfiePhoto startWithSavedFace() {
        // Written before the activity starts, so it finds a saved face and opens no picker.
        BitmapUtils.saveBitmap(AppConst.DEFAULT_IMAGE_PATH, TestSupport.picture(200, 240, true));
        return start();
    }

    private void pickFromGallery(DeepSelfiePhoto photo, Bitmap picture) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        // The resolver serves these PNG bytes for the Uri that the result carries, as a gallery
        // provider would.
        shadowOf(photo.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Answers the picker intent that start() launched; getNextStartedActivity also removes it,
        // so later checks see only newer intents.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the work that the result handling posted to the main thread before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_output)).getDrawable()).getBitmap();
    }

    @Test
    public void wizardShowsUntilDontShowIsChosen() {
        DeepSelfiePhoto photo = start();
        View wizard = photo.findViewById(R.id.wizardDialog);
        assertEquals(View.VISIBLE, wizard.getVisibility());
        photo.findViewById(R.id.wizardOk).performClick();
        assertEquals(View.GONE, wizard.getVisibility());

        // A new activity after OK shows the wizard again, so OK hides it only for that instance,
        // while the don't-show choice also hides it for the next start.
        photo = start();
        assertEquals(View.VISIBLE, photo.findViewById(R.id.wizardDialog).getVisibility());
        photo.findViewById(R.id.wizardNot).performClick();
        assertEquals(View.GONE, photo.findViewById(R.id.wizardDialog).getVisibility());
        assertEquals(View.GONE, start().findViewById(R.id.wizardDialog).getVisibility());
    }

    @Test
    public void galleryFaceIsSavedAndShown() {
        DeepSelfiePhoto photo = start();
        pickFromGallery(photo, TestSupport.picture(200, 240, true));
        assertTrue(new File(AppConst.DEFAULT_IMAGE_PATH).exists());
        assertEquals(200, shown(photo).getWidth());

        assertNull("a saved face skips the picker", shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void pictureWithoutFaceIsNotSavedAndThePickerOpensAgain() {
        DeepSelfiePhoto photo = start();
        // Without the oval every pixel is the same grey as the corner, so every difference is 0,
        // never above 40, and no face is reported.
        pickFromGallery(photo, TestSupport.picture(200, 240, false));
        assertFalse(new File(AppConst.DEFAULT_IMAGE_PATH).exists());
        assertEquals("Face is not be detected !", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(photo).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraPhotoIsResizedAndTurnedUpright() throws Exception {
        DeepSelfiePhoto.INPUT_SOURCE = 258;
        DeepSelfiePhoto photo = start();
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The picture has to be in the camera's file before the result arrives, since the result
        // carries no data.
        try (FileOutputStream out = new FileOutputStream(AppConst.CAMERA_TMP_IMAGE_PATH)) {
            TestSupport.picture(1200, 600, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(AppConst.CAMERA_TMP_IMAGE_PATH);
        // Turning the 1200x600 picture by 90 degrees gives 600x1200; the expected 512x1024 keeps
        // that 1:2 upright shape.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);

        // Read straight after receiveResult with no looper idle, so the save has to finish within
        // the result call.
        Bitmap saved = BitmapFactory.decodeFile(AppConst.DEFAULT_IMAGE_PATH);
        assertEquals(512, saved.getWidth());
        assertEquals(1024, saved.getHeight());
    }

    @Test
    public void swipeSwapsTheTargetFaceIn() throws Exception {
        DeepSelfiePhoto photo = startWithSavedFace();
        TestSupport.swipe(photo.findViewById(R.id.img_output), true);

        Bitmap target = BitmapFactory.decodeStream(photo.getAssets().open("img/celebrity/1.png"));
        Bitmap result = shown(photo);
        assertEquals(200, result.getWidth());
        // The drawn oval spans (60, 60) to (140, 180) in the 200x240 picture, so its centre (100,
        // 120) must now hold the asset's pixel at (60, 80).
        assertEquals(target.getPixel(60, 80), result.getPixel(100, 120));
    }

    @Test
    public void saveNeedsASwapThenStampsAndPublishes() {
        DeepSelfiePhoto photo = startWithSavedFace();
        photo.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please generate deep fake photo first !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(photo).getNextStartedActivity());

        TestSupport.swipe(photo.findViewById(R.id.img_output), true);
        // An immutable copy taken before saving, so a stamp drawn onto the shown bitmap itself
        // still shows up as a difference.
        Bitmap unstamped = shown(photo).copy(Bitmap.Config.ARGB_8888, false);
        photo.findViewById(R.id.save).performClick();

        Intent publish = shadowOf(photo).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(AppConst.TMP_IMAGE_PATH, publish.getStringExtra("PATH_KEY"));
        assertFalse(BitmapFactory.decodeFile(AppConst.TMP_IMAGE_PATH).sameAs(unstamped));
    }

    @Test
    public void backAsksBeforeClosing() {
        DeepSelfiePhoto photo = start();
        // Negative runs first because it must leave the activity open for the second pass to press
        // back again; positive then finishes it.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            photo.findViewById(R.id.back).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are sure you to back ?", shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, photo.isFinishing());
        }
    }
}
