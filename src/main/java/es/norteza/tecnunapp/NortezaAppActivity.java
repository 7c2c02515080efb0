package es.norteza.tecnunapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Launcher screen. Its buttons, wired in the main layout, lead to the vocation test and to the
 * hammer game.
 */
public class NortezaAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
	}

	public void openVocationTest(View v) {
		startActivity(new Intent(this, VocationTest.class));
	}

	public void openHammerGame(View v) {
		startActivity(new Intent(this, ClassSelector.class));
	}

	/**
	 * Intent for the home action of every screen. It brings the existing launcher back to the top
	 * and closes the screens above it.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, NortezaAppActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}
}
