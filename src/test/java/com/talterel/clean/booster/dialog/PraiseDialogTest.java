/*
 * Checks the rating dialog and the feedback entry reached from the home drawer. rateWith opens
 * PraiseDialog, sets a rating when stars is positive and presses OK. The tests then read the next
 * started activity to see whether the store page or a mail chooser opened, and read the
 * high_opinion flag. tapDrawer clears activities started during home's setup, so only the tap's
 * start is seen.
 */
package com.talterel.clean.booster.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.HomeActivity;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PraiseDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps a home drawer entry; what the home screen started on its own is forgotten first. */
    private void tapDrawer(int menuId) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home may start activities on setup; clearing first makes getNextStartedActivity return
        // only what the tap started.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(menuId).performClick();
    }

    private Dialog rateWith(int stars) {
        tapDrawer(R.id.menu_rating_us);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog tracks the latest shown dialog; the check makes sure the drawer tap opened
        // PraiseDialog and not some other dialog.
        assertTrue(dialog instanceof PraiseDialog);
        // Zero leaves the rating bar untouched, which tests pressing OK with no rating at all.
        if (stars > 0) {
            ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(stars);
        }
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        return dialog;
    }

    @Test
    public void fiveStarsOpenTheStorePageAndAreRemembered() {
        // Five stars starts a VIEW intent on this package's store page, saves high_opinion as
        // true, and closes the dialog.
        Dialog dialog = rateWith(5);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.talterel.clean.booster", store.getDataString());
        assertTrue(ConfigUtils.getBoolean(app, "high_opinion", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okDoesNothingBeforeAStarAndThreeStarsOpenTheFeedbackMail() {
        // With no stars, OK starts nothing and leaves the dialog open.
        Dialog unrated = rateWith(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(unrated.isShowing());

        // Three stars takes the feedback branch: a chooser wrapping a SEND mail intent, with
        // high_opinion left false.
        rateWith(3);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is the chooser's EXTRA_INTENT, not the started intent itself.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(ConfigUtils.getBoolean(app, "high_opinion", false));
    }

    @Test
    public void feedbackEntryOpensTheMailChooser() {
        tapDrawer(R.id.menu_feedback);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type limits the chooser to apps that handle mail.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
