/*
 * Drives the welcome screen's first-run agreement through two paths. Agreeing plays the logo, and
 * a tap on the logo opens the home screen with four cards; a later launch skips the agreement.
 * Disagreeing finishes the screen without starting anything, and the agreement appears again at
 * the next launch.
 */
package com.mirevik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Returns the latest dialog only while it is showing, so a dialog dismissed in an earlier step
     * reads as null.
     */
    private static Dialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void firstLaunchAgreementLeadsToMainAndLaterLaunchesSkipIt() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog dialog = agreement();
        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(!dialog.isShowing());

        // Agreeing plays the logo (Robolectric doesn't run vector animations); a tap skips it.
        ImageView logo = welcome.findViewById(R.id.iv);
        assertTrue(logo.getDrawable() instanceof AnimatedVectorDrawableCompat);
        logo.performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // MainActivity is built with the very intent that WelcomeActivity started, as the system
        // would do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView cards = main.findViewById(R.id.recycler_view);
        assertEquals(4, cards.getAdapter().getItemCount());

        // Resetting ShadowDialog forgets the earlier dialog, so agreement() sees only dialogs from
        // the new launch; app state saved by the first launch stays in place within the test,
        // which lets this launch skip the agreement.
        ShadowDialog.reset();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(agreement());
        // Without the agreement, the logo tap must lead straight to MainActivity.
        again.findViewById(R.id.iv).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesAndTheAgreementShowsAgain() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Disagreeing must finish the screen and must start no activity.
        agreement().findViewById(R.id.btn_disagree).performClick();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // After another reset, the new launch must show the agreement again, because disagreeing
        // has to leave the first-run state in place.
        ShadowDialog.reset();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(agreement().findViewById(R.id.btn_agree) != null);
    }
}
