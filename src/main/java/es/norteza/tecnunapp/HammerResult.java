/*
 * Shows the force a player reached, received over XMPP. The launching action chooses the mode:
 * GESTOR_ACTION logs in as the sensors manager, requests a force reading for the selected node and
 * shows the manager buttons, while any other action logs in with the device id as both user and
 * password. setConnection stores the connection and registers a chat listener whose messages pass
 * through mHandler to the UI thread, where they are parsed and handed to animate. animate plays a
 * frame animation sized by the force and, 2.1 seconds later, shows the player's number with a
 * weak, normal or strong picture.
 */
package es.norteza.tecnunapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import es.norteza.tecnunapp.content.XMPPMessage;
import es.norteza.tecnunapp.net.RequestForce;
import es.norteza.tecnunapp.net.SetManagerPermission;
import es.norteza.tecnunapp.net.XMPPServerConnection;
import es.norteza.tecnunapp.widget.ActionBar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class HammerResult extends Activity {

	private static final String LOG_TAG = "NortezaApp - HammerResult";

	private TextView resultTitle;
	private ImageView animationImage;
	private Button deactivateGestorModeBt;
	private Button playAgainBt;

	private XMPPConnection connection;

	private String deviceId;
	private int selectedNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Locking portrait keeps rotation from recreating the activity, which would run onDestroy,
		// disconnect and log in again.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.hammerresult);

		resultTitle = (TextView) findViewById(R.id.resultTitle);

		deactivateGestorModeBt = (Button) findViewById(R.id.deactivateGestorModeBt);
		playAgainBt = (Button) findViewById(R.id.playAgainBt);
		animationImage = (ImageView) findViewById(R.id.animationImage);

		// Stays 0 in visor mode; in manager mode it is overwritten by the selectedNode extra,
		// which also defaults to 0.
		selectedNode = 0;

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, NortezaAppActivity
				.createIntent(this), R.drawable.ic_home_white));
		actionBar.addAction(new ActionBar.IntentAction(this, new Intent(this,
				Clasification.class), R.drawable.ic_clasification));

		// Until setConnection is called the connection field stays null, no listener is registered
		// and onDestroy has nothing to disconnect.
		XMPPServerConnection xmppServerConnection = new XMPPServerConnection(
				this);
		// The launching intent must carry an action, otherwise the lines below throw.
		String action = getIntent().getAction();
		Log.e(LOG_TAG, action);
		resultTitle.setText("Esperando...");

		if (action.equals(NortezaAppConstants.GESTOR_ACTION)) {

			Log.e(LOG_TAG, "GESTOR");
			selectedNode = getIntent().getIntExtra("selectedNode", 0);

			xmppServerConnection.createConnection("sensorsManager",
					"sensorsManager");

			RequestForce requestForce = new RequestForce();
			requestForce.requestForceValue(this, selectedNode);

			deactivateGestorModeBt.setVisibility(View.VISIBLE);
			playAgainBt.setVisibility(View.VISIBLE);

		} else {
			Log.e(LOG_TAG, "VISOR");
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tMgr.getDeviceId();
			xmppServerConnection.createConnection(deviceId, deviceId);
		}

		deactivateGestorModeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetManagerPermission setManagerPermission = new SetManagerPermission();
				setManagerPermission.setManagerPermission(HammerResult.this,
						"0", NortezaAppConstants.FROM_RESULT);
			}
		});

		playAgainBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing this screen runs onDestroy, so its XMPP connection is closed and any
				// pending result is dropped.
				Intent i = new Intent(HammerResult.this, HammerSelector.class);
				i.setAction(NortezaAppConstants.GESTOR_ACTION);
				HammerResult.this.startActivity(i);
				HammerResult.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		if (connection != null) {
			connection.disconnect();
		}
		// Results still waiting to be shown are dropped with the screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	@SuppressWarnings("static-access")
	public void setConnection(XMPPConnection connection) {
		this.connection = connection;

		// A null connection is still stored, so getConnection returns null and onDestroy skips the
		// disconnect.
		if (connection == null) {
			return;
		}

		// Only chat-type messages pass the filter; each setConnection call adds one more listener
		// to the given connection.
		PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
		connection.addPacketListener(new PacketListener() {
			// Runs on Smack's packet thread, not the UI thread, so it only wraps the body and
			// sender in an XMPPMessage and posts it to mHandler; messages without a body are
			// ignored.
			public void processPacket(Packet packet) {
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				if (message.getBody() != null) {
					// The resource part is cut off, so "player@host/phone" becomes "player@host".
					String fromName = StringUtils.parseBareAddress(message
							.getFrom());
					Log.e(LOG_TAG, "Got text [" + message.getBody()
							+ "] from [" + fromName + "]");
					XMPPMessage receivedMessage = new XMPPMessage(message
							.getBody(), fromName);
					android.os.Message sendMessage = new android.os.Message();
					sendMessage.obj = receivedMessage;
					mHandler.sendMessage(sendMessage);
				}
			}
		}, filter);
	}

	// Parses "nodeId-force" messages received from the XMPP listener on the UI thread
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			XMPPMessage receivedMessage = (XMPPMessage) msg.obj;
			// "3-57" gives node 3 and force 57. Extra parts, as in "3-57-x", are ignored, and a
			// leading minus leaves an empty first part that fails parsing.
			String[] values = receivedMessage.getText().split("-");
			if (values.length < 2) {
				Log.e(LOG_TAG, "Malformed message: " + receivedMessage.getText());
				return;
			}
			int nodeId;
			int force;
			try {
				nodeId = Integer.parseInt(values[0]);
				force = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				Log.e(LOG_TAG, "Malformed message: " + receivedMessage.getText());
				return;
			}
			resultTitle.setText("La fuerza es de...");
			animate(force, nodeId);
		}
	};

	/**
	 * Runs the same display steps as mHandler for a node and force already known; it touches
	 * views, so it must be called on the UI thread.
	 */
	public void prepareUIForForce(int nodeId, int force) {
		resultTitle.setText("La fuerza es de...");
		animate(force, nodeId);
	}

	private void animate(final int force, final int nodeId) {
		Log.e(LOG_TAG, "animate");
		animationImage.setImageBitmap(null);
		AnimationDrawable frameAnimation = new AnimationDrawable();

		final int[] drawables = { R.drawable.slide1, R.drawable.slide2,
				R.drawable.slide3, R.drawable.slide4, R.drawable.slide5,
				R.drawable.slide6, R.drawable.slide7, R.drawable.slide8,
				R.drawable.slide9, R.drawable.slide10, R.drawable.slide11,
				R.drawable.slide12 };

		// Frames 0 to count are added at 150 ms each. Force 0 gives 2 frames, force 37 gives 5
		// (750 ms), and 100 or more caps at all 12 (1800 ms), which still ends before the 2100 ms
		// delay; a force of -20 or less adds no frame.
		int count = Math.min((force / 10) + 1, drawables.length - 1);
		Log.e(LOG_TAG, "count = " + count);
		for (int i = 0; i <= count; i++) {
			frameAnimation.addFrame(getResources().getDrawable(drawables[i]),
					150);
		}

		// Set the background
		animationImage.setBackgroundDrawable(frameAnimation);
		// One-shot makes the animation stop on its last frame, which stays until the timer
		// replaces the background.
		frameAnimation.setOneShot(true);

		if (!frameAnimation.isRunning()) {
			frameAnimation.start();
		}

		Runnable timerTask = new Runnable() {
			@Override
			public void run() {
				// mHandler runs this on the UI thread, where runOnUiThread runs it at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resultTitle.setText("El Jugador " + nodeId
								+ " ha obtenido: " + force);

						// Below 45 is weak, 45 to 89 is normal, and 90 and above is strong; 45
						// itself shows normal.
						if (force < 45)
							animationImage.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.weak));
						else if ((force >= 45) && (force < 90))
							animationImage.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.normal));
						else
							animationImage.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.strong));

					}
				});
			}
		};

		// The result appears 2.1 s after the animation starts; a second message within that time
		// starts a new animation while the first timer is still pending.
		mHandler.postDelayed(timerTask, 2100);

	}
}
