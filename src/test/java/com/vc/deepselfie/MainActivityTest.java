/*
 * Checks that MainActivity's photo and live buttons each start their screen and leave the chosen
 * category and input source in static fields. Each choice drives a fresh activity, and the statics
 * are read right after it, so each check sees only the latest choice.
 */
package com.vc.deepselfie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.vc.deepselfie.consts.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the intent the click started, or null if none was, which the callers would then
     * dereference and fail on.
     */
    private Intent choose(int position, int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Spinner) main.findViewById(R.id.category)).setSelection(position);
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachModeStartsItsScreenWithTheChosenCategory() {
        Intent gallery = choose(0, R.id.photo_gallery);
        assertEquals(DeepSelfiePhoto.class.getName(), gallery.getComponent().getClassName());
        // The stored category is the spinner position minus one: position 0 gives -1, 2 gives 1
        // and, below, 1 gives 0.
        assertEquals(-1, Session.CATEGORY_ID);
        assertEquals(256, DeepSelfiePhoto.INPUT_SOURCE);

        Intent camera = choose(2, R.id.photo_camera);
        assertEquals(DeepSelfiePhoto.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, Session.CATEGORY_ID);
        assertEquals(258, DeepSelfiePhoto.INPUT_SOURCE);

        Intent live = choose(1, R.id.live_selfie);
        assertEquals(DeepSelfieActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(0, Session.CATEGORY_ID);
    }
}
