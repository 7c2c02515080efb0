/*
 * Each createConnection call builds a fresh task, because an AsyncTask runs only once. The task's
 * doInBackground connects and logs in on a worker thread. Its onPostExecute hands the connection,
 * or null, to the HammerResult given at construction, on the UI thread. The server address, port
 * and service are read from NortezaAppConstants when the task runs, so a service changed before
 * the call is the one used.
 */
package es.norteza.tecnunapp.net;

import android.os.AsyncTask;
import android.util.Log;

import es.norteza.tecnunapp.HammerResult;
import es.norteza.tecnunapp.NortezaAppConstants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Connects and logs in to the XMPP server in the background, then hands the connection to
 * HammerResult on the UI thread. On failure it logs and hands null.
 */
public class XMPPServerConnection {

	private static final String LOG_TAG = "NortezaApp - XMPPServerConnection";

	private HammerResult hammerResult;

	public XMPPServerConnection(HammerResult hammerResult) {
		this.hammerResult = hammerResult;
	}

	public void createConnection(String user, String password) {
		XMPPConnectionTask xmppConnectionTask = new XMPPConnectionTask(user, password);
		// execute must be called on the UI thread, and the result reaches HammerResult only once
		// that thread's looper runs onPostExecute.
		xmppConnectionTask.execute();
	}

	private class XMPPConnectionTask extends AsyncTask<String, Void, XMPPConnection> {

		private String user;
		private String password;

		public XMPPConnectionTask(String user, String password) {
			this.user = user;
			this.password = password;
		}

		protected XMPPConnection doInBackground(String... params) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					NortezaAppConstants.SERVER_IP, NortezaAppConstants.XMPPSERVER_PORT,
					NortezaAppConstants.XMPPSERVER_SERVICE);
			XMPPConnection connection = new XMPPConnection(config);
			try {
				connection.connect();
				connection.login(user, password);
				Log.e(LOG_TAG, "Logged in as " + connection.getUser());
				return connection;
			} catch (XMPPException e) {
				Log.e(LOG_TAG, "XMPP connection failed = " + e);
				// Closes whatever the failed connect or login left open before null is handed on.
				connection.disconnect();
				return null;
			}
		}

		protected void onPostExecute(XMPPConnection connection) {
			super.onPostExecute(connection);
			hammerResult.setConnection(connection);
		}
	}
}
