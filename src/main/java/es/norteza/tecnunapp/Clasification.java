/*
 * Screen that lays out the classification texts, adds a home action to the action bar and hands
 * itself to a ClasificationDownloader task.
 */
package es.norteza.tecnunapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import es.norteza.tecnunapp.net.ClasificationDownloader;
import es.norteza.tecnunapp.widget.ActionBar;

public class Clasification extends Activity {

	public TextView clasification_points_text;
	public TextView clasification_users_text;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clasification);

		clasification_points_text = (TextView) findViewById(R.id.clasification_points_text);

		clasification_users_text = (TextView) findViewById(R.id.clasification_users_text);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, NortezaAppActivity
				.createIntent(this), R.drawable.ic_home_white));

		// The task receives the whole activity, so it is started last, after both public text
		// views have been looked up.
		ClasificationDownloader clasificationDownloader = new ClasificationDownloader();
		clasificationDownloader.startClasificationDownloaderTask(this);
	}
}
