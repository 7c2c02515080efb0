/*
 * Offers two ways into the force game. The visor button opens HammerResult directly with
 * VISOR_ACTION, while the manager button asks the server for manager permission for this device
 * and leaves the next step to SetManagerPermission.
 */
package es.norteza.tecnunapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import es.norteza.tecnunapp.net.SetManagerPermission;
import es.norteza.tecnunapp.widget.ActionBar;

public class HammerMode extends Activity {

	private static final String LOG_TAG = "NortezaApp - HammerMode";

	private Button visorModeBt;
	private Button gestorModeBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hammermode);

		Log.e(LOG_TAG, NortezaAppConstants.XMPPSERVER_SERVICE);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, NortezaAppActivity
				.createIntent(this), R.drawable.ic_home_white));

		visorModeBt = (Button) findViewById(R.id.visorModeBt);
		gestorModeBt = (Button) findViewById(R.id.gestorModeBt);

		visorModeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(LOG_TAG, "VISOR MODE");
				Intent i = new Intent(HammerMode.this, HammerResult.class);
				// HammerResult picks visor mode for any action other than GESTOR_ACTION; in that
				// mode it logs in with the device id.
				i.setAction(NortezaAppConstants.VISOR_ACTION);
				HammerMode.this.startActivity(i);
			}
		});

		gestorModeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(LOG_TAG, "GESTOR MODE");

				// The IMEI-style device id from TelephonyManager identifies this phone to the
				// permission request, the same id HammerResult uses as its login in visor mode;
				// reading it needs the READ_PHONE_STATE permission.
				TelephonyManager tMgr = (TelephonyManager) HammerMode.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = tMgr.getDeviceId();

				SetManagerPermission setManagerPermission = new SetManagerPermission();
				// Requests manager permission for this device with FROM_MODE. HammerResult sends
				// FROM_RESULT with id "0" to give it up.
				setManagerPermission.setManagerPermission(HammerMode.this,
						deviceId, NortezaAppConstants.FROM_MODE);

			}
		});

	}
}
