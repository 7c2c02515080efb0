/*
 * Checks that the launcher's buttons start the vocation test and the hammer game, and that
 * ClassSelector's home button returns to the launcher.
 */
package es.norteza.tecnunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NortezaAppActivityTest {

	@Test
	public void launcherLeadsToVocationTestAndHammerGame() {
		NortezaAppActivity activity = Robolectric.setupActivity(NortezaAppActivity.class);
		// Buttons are reached by position among the siblings of the action bar: child 1 for the
		// test and child 2 for the game.
		ViewGroup screen = (ViewGroup) activity.findViewById(R.id.actionbar).getParent();

		screen.getChildAt(1).performClick();
		Intent test = shadowOf(activity).getNextStartedActivity();
		assertEquals(VocationTest.class.getName(), test.getComponent().getClassName());
		// No action means part one of the test, since part two is opened with ACTION_TEST2.
		assertEquals(null, test.getAction());

		screen.getChildAt(2).performClick();
		assertEquals(ClassSelector.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeButtonReturnsToTheLauncher() {
		ClassSelector activity = Robolectric.setupActivity(ClassSelector.class);
		activity.findViewById(R.id.actionbar_home_btn).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(NortezaAppActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP brings the existing launcher back instead of stacking a new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
