package es.norteza.tecnunapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToVocationTestAndHammerGame() {
		NortezaAppActivity activity = Robolectric.setupActivity(NortezaAppActivity.class);
		View bar = activity.findViewById(R.id.actionbar);
		LinearLayout root = (LinearLayout) bar.getParent();
		((Button) root.getChildAt(1)).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VocationTest.class.getName(), next.getComponent().getClassName());
		((Button) root.getChildAt(2)).performClick();
		assertEquals(ClassSelector.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
