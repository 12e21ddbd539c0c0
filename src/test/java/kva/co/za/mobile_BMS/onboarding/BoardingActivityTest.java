/*
 * Runs the onboarding tour of BoardingActivity under Robolectric, with animations off and the main
 * looper's clock moved forward by hand. The first run taps each step's overlay and records its
 * title until the closing dialog appears, then checks the titles, the last image and that the
 * dialog's YES finishes the activity. The second run skips from the floating button and checks
 * that no later step is added.
 */
package kva.co.za.mobile_BMS.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kva.co.za.mobile_BMS.R;
import kva.co.za.mobile_BMS.UcTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BoardingActivityTest extends UcTestBase {

    @Test
    public void tour_steps_through_its_targets_to_the_closing_dialog_and_skip_tutorial_ends_it() throws Exception {
        ValueAnimator.setDurationScale(0);    // animations off, as in the developer settings
        BoardingActivity tour = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) tour.getWindow().getDecorView();
        List<CharSequence> titles = new ArrayList<>();
        // Gives the first step time to be posted over the window before the loop reads the top
        // layer.
        idle(1000);
        // each step lays its overlay over the window; a tap on it ends the step, the next comes a second later
        while (ShadowDialog.getLatestDialog() == null && titles.size() < 20) {
            // The newest child of the decor view is the current step's overlay.
            ViewGroup overlay = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
            titles.add(((TextView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0)).getText());
            overlay.performClick();
            // Two seconds covers the one-second gap before the next step.
            idle(2000);
        }
        // The loop stops after 20 steps even without a dialog, so a count of 17 shows it ended on
        // the dialog.
        assertEquals(17, titles.size());
        assertEquals("First screen", titles.get(0));
        assertEquals("More options", titles.get(1));
        assertEquals("Obtaining Real-Time Values", titles.get(16));
        assertEquals(R.drawable.tut_sixteen_screen, shadowOf(((ImageView) tour.findViewById(R.id.imageViewTutorial)).getDrawable()).getCreatedFromResId());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tutorial Complete", ((TextView) done.findViewById(R.id.alertTitle)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks already due on the main looper without moving the clock, so work posted
        // by the button is done before the check.
        idle(0);
        assertTrue(tour.isFinishing());

        // the floating button offers to skip; YES ends the tour
        BoardingActivity skipped = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        skipped.findViewById(R.id.fab).performClick();
        idle(300);
        assertEquals("SKIP TUTORIAL", ((TextView) skipped.findViewById(R.id.snackbar_text)).getText().toString());
        // Showing the snackbar alone does not end the tour.
        assertFalse(skipped.isFinishing());
        skipped.findViewById(R.id.snackbar_action).performClick();
        assertTrue(skipped.isFinishing());
        // the first step, still pending when the tour was skipped, no longer runs
        ViewGroup skipped_decor = (ViewGroup) skipped.getWindow().getDecorView();
        // The count is taken after finishing, so any step still posted would add a layer during
        // the next two seconds.
        int layers = skipped_decor.getChildCount();
        idle(2000);
        assertEquals(layers, skipped_decor.getChildCount());
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs each task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
