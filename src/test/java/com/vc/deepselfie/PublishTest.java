/*
 * Checks that PublishActivity shows the image file named by its PATH_KEY extra and that share
 * sends that same file as a PNG stream through a chooser.
 */
package com.vc.deepselfie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void showsTheSavedImageAndSharesIt() {
        BitmapUtils.saveBitmap(AppConst.TMP_IMAGE_PATH, TestSupport.picture(80, 60, true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class).putExtra("PATH_KEY", AppConst.TMP_IMAGE_PATH);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
        // An intrinsic width of 80 matches the saved 80x60 picture, so the file's own image is
        // shown.
        assertEquals(80, ((ImageView) publish.findViewById(R.id.publish_image)).getDrawable().getIntrinsicWidth());

        publish.findViewById(R.id.share).performClick();
        // The share click starts a chooser, and the actual send intent rides inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(publish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(AppConst.TMP_IMAGE_PATH, ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
