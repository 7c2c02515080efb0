/*
 * Lets the user choose between two classrooms before opening HammerMode. Each button writes its
 * service name into the static NortezaAppConstants.XMPPSERVER_SERVICE, which HammerMode logs on
 * creation; the choice travels as shared static state, not as an intent extra.
 */
package es.norteza.tecnunapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import es.norteza.tecnunapp.widget.ActionBar;

public class ClassSelector extends Activity {

	private static final String LOG_TAG = "NortezaApp - ClassSelector";

	private Button gradosClassBt;
	private Button multiusosClassBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classselector);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, NortezaAppActivity
				.createIntent(this), R.drawable.ic_home_white));

		gradosClassBt = (Button) findViewById(R.id.gradosClassBt);
		multiusosClassBt = (Button) findViewById(R.id.multiusosClassBt);

		gradosClassBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(LOG_TAG, "GRADOS");
				// The static field is set before startActivity so HammerMode already sees it, and
				// it keeps that value for the whole process until another button is pressed.
				NortezaAppConstants.XMPPSERVER_SERVICE = "pcagrados";
				Intent i = new Intent(ClassSelector.this, HammerMode.class);
				ClassSelector.this.startActivity(i);
			}
		});

		multiusosClassBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(LOG_TAG, "MULTIUSOS");
				NortezaAppConstants.XMPPSERVER_SERVICE = "pcaulamultiusos";
				Intent i = new Intent(ClassSelector.this, HammerMode.class);
				ClassSelector.this.startActivity(i);
			}
		});

	}
}
