/*
 * Runs the same behaviour checks on both the photo screen and the live screen in Robolectric. It
 * covers swiping through a category's images with wrap-around, the ad count and the subscription
 * dialog on every third change, price selection and the billing and ad buttons, and how stored or
 * delivered subscription times set the active flag and labels. Session fields are static, so the
 * tests set them explicitly and clear preferences where the next screen needs a clean start.
 */
package com.vc.deepselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.payment.api.NativeBillingClientManager;
import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.consts.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The rules that the photo and the live screen share. */
@RunWith(RobolectricTestRunner.class)
public class BothScreensTest {
    /**
     * The two screens that every test here runs against.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(DeepSelfiePhoto.class, DeepSelfieActivity.class);

    @Before
    public void setUp() {
        // Runs before every test. Session fields are static and survive from one activity to the
        // next.
        TestSupport.reset();
    }

    private static View swipeArea(Activity screen) {
        // The photo screen takes swipes on its output image, and the live screen on its frame
        // layout.
        return screen.findViewById(screen instanceof DeepSelfiePhoto ? R.id.img_output : R.id.frameLayout);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryWrapsBetweenItsFirstAndLastImage() throws Exception {
        for (Class<? extends Activity> type : SCREENS) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // Each pair is a direction flag and the expected image index. Starting on image 0 of
            // celebrity, which holds 3 images, a swipe with false wraps back to 2, then one with
            // true wraps forward to 0.
            for (int[] swipe : new int[][]{{0, 2}, {1, 0}}) {
                TestSupport.swipe(swipeArea(screen), swipe[0] == 1);
                Bitmap target = BitmapFactory.decodeStream(screen.getAssets().open("img/celebrity/" + swipe[1] + ".png"));
                assertTrue(type.getSimpleName(), target.sameAs(ReflectionHelpers.getField(screen, "targetBitmap")));
            }

            // Trending picks any image below the count of any category.
            Session.CATEGORY_ID = -1;
            // Clearing the field makes the check fail unless a swipe really loads a new image,
            // since sameAs(null) is false.
            ReflectionHelpers.setField(screen, "targetBitmap", null);
            TestSupport.swipe(swipeArea(screen), true);
            boolean known = false;
            for (String menu : AppConst.IMG_MENUS) {
                String[] info = menu.split(",");
                // Tries img/<folder>/0.png through <count - 1>.png of each category.
                for (int i = 0; i < Integer.parseInt(info[1]); i++) {
                    known |= BitmapFactory.decodeStream(screen.getAssets().open("img/" + info[0] + "/" + i + ".png"))
                            .sameAs(ReflectionHelpers.getField(screen, "targetBitmap"));
                }
            }
            assertTrue(known);
            // Puts the category back to celebrity for the next screen in the loop, because Session
            // outlives the activity.
            Session.CATEGORY_ID = 0;
        }
    }

    @Test
    public void everyThirdChangeShowsTheSubscriptionDialogInsteadOfAnAd() {
        for (Class<? extends Activity> type : SCREENS) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            View dialog = screen.findViewById(R.id.dialog_subs);
            for (int change = 1; change <= 3; change++) {
                int ads = TestSupport.adsShown();
                TestSupport.swipe(swipeArea(screen), true);
                // Changes 1 and 2 each show one more ad. Change 3 shows no ad and opens the
                // subscription dialog instead.
                assertEquals(type.getSimpleName(), change < 3 ? ads + 1 : ads, TestSupport.adsShown());
                assertEquals(change < 3 ? View.GONE : View.VISIBLE, dialog.getVisibility());
            }
            screen.findViewById(R.id.dialog_subs_close).performClick();
            assertEquals(View.GONE, dialog.getVisibility());
            // Closing the dialog hides it and leaves the swipe area visible.
            assertEquals(View.VISIBLE, swipeArea(screen).getVisibility());
        }
    }

    @Test
    public void subscriptionDialogPicksAPriceAndOffersBillingOrAnAd() {
        for (Class<? extends Activity> type : SCREENS) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            screen.findViewById(R.id.subs_price1).performClick();
            screen.findViewById(R.id.subs_price3).performClick();
            // Only the price picked last carries a background, so picking the third clears the
            // first.
            assertNull(screen.findViewById(R.id.subs_price1).getBackground());
            assertNotNull(screen.findViewById(R.id.subs_price3).getBackground());

            screen.findViewById(R.id.subs_btn).performClick();
            // The billing result is posted to the main looper, so the toast appears only after
            // idling.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Payment processed with error!", ShadowToast.getTextOfLatestToast());

            View dialog = screen.findViewById(R.id.dialog_subs);
            // Forces the dialog open to check that the ad button both hides it and shows exactly
            // one ad.
            dialog.setVisibility(View.VISIBLE);
            int ads = TestSupport.adsShown();
            screen.findViewById(R.id.ad_btn).performClick();
            assertEquals(View.GONE, dialog.getVisibility());
            assertEquals(ads + 1, TestSupport.adsShown());
        }
    }

    @Test
    public void onlyAStoredTimeLaterThanNowMarksASubscriptionActive() throws Exception {
        // Stored values are millisecond times. One is a day ahead and one a day behind.
        long now = System.currentTimeMillis(), day = 86_400_000L;
        for (Class<? extends Activity> type : SCREENS) {
            Session.SUB_MONTH_ACTIVE = false;
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putLong("sub_month6", now + day).putLong("sub_month1", now - day).commit();
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // The check is delayed. Right after setup the flag is still false, and it turns true
            // within 2000 ms of main-looper time.
            assertFalse(Session.SUB_MONTH_ACTIVE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(type.getSimpleName(), Session.SUB_MONTH_ACTIVE);
            assertEquals(screen.getString(R.string.subs_h2_pro), text(screen, R.id.subs_h2));
            assertEquals(screen.getString(R.string.subs_active), text(screen, R.id.subs_text63));
            assertEquals(screen.getString(R.string.subs_inactive), text(screen, R.id.subs_text13));

            // Cleared so that only the two delivered purchases decide the labels below.
            PreferenceManager.getDefaultSharedPreferences(screen).edit().clear().commit();
            // A purchase time a day ahead marks the three-month plan active. The one a day behind
            // leaves the twelve-month plan inactive.
            NativeBillingClientManager.deliverTestPurchase(new Purchase("{\"productId\":\"sub_month3\",\"purchaseTime\":" + (now + day) + "}", "signed"));
            NativeBillingClientManager.deliverTestPurchase(new Purchase("{\"productId\":\"sub_month12\",\"purchaseTime\":" + (now - day) + "}", "signed"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.subs_active), text(screen, R.id.subs_text33));
            assertEquals(screen.getString(R.string.subs_inactive), text(screen, R.id.subs_text123));
            // Cleared again so the next screen in the loop starts with no stored subscription.
            PreferenceManager.getDefaultSharedPreferences(screen).edit().clear().commit();
        }
    }
}
