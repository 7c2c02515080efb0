/*
 * Sends a manager value to the server in the background, then moves the user on from the calling
 * Activity. setManagerPermission stores the activity and value in fields and starts a task that
 * remembers where the call came from. doInBackground calls setManagerPermissionToOne, which needs
 * the stored activity for its network check and the value for the request URL, and reduces every
 * outcome to an int, with -1 for any failure. onPostExecute decides on the UI thread: from
 * FROM_MODE it follows the rules in its comment, and from anywhere else it opens HammerMode and
 * closes the activity whatever the reply.
 */
package es.norteza.tecnunapp.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import es.norteza.tecnunapp.HammerMode;
import es.norteza.tecnunapp.HammerSelector;
import es.norteza.tecnunapp.NortezaAppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class SetManagerPermission {
	
	private static final String LOG_TAG = "NortezaApp - SetManagerPermission";
	
	private Activity activity;
	private String value;
	
	/**
	 * A null activity does nothing. The fields are shared with the task, so a second call on the
	 * same object replaces the activity and value that an earlier task may still read.
	 */
	public void setManagerPermission(Activity _activity, String _value, int from) {
		if (_activity != null) {
			this.activity = _activity;
			this.value = _value;
			SetManagerPermissionTask setManagerPermissionTask = new SetManagerPermissionTask(from);
			setManagerPermissionTask.execute();
		}
	}
	
	
	
private class SetManagerPermissionTask extends AsyncTask<String, Void, Integer> {
		
		
		private int from;

		
		public SetManagerPermissionTask(int _from) {
			this.from = _from;
		}
		
		protected void onPreExecute() {
     		super.onPreExecute();
		 } 
		
		protected Integer doInBackground(String... params) {
			return setManagerPermissionToOne();
	     }

		 protected void onPostExecute(Integer result) {
		     super.onPostExecute(result);
		     // FROM_MODE reacts only when value is not "0". A reply other than -1 opens
		     // HammerSelector with the GESTOR action, and -1 shows an error dialog. With value "0"
		     // nothing happens.
		     if (from == NortezaAppConstants.FROM_MODE) {
			     if (!value.equals("0")) {
			    	 //Value != 0, so if result ok, go to gestor, or show error
			    	 if (result != -1) {
						 Intent i = new Intent(activity, HammerSelector.class);
						 i.setAction(NortezaAppConstants.GESTOR_ACTION);
						 activity.startActivity(i);
			    	 }
			    	 else {
			    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			    			builder.setMessage("Lo siento, no puedes ser Gestor, inténtalo más tarde.")
			    			       .setCancelable(false)
			    			       .setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
			    			           public void onClick(DialogInterface dialog, int id) {
			    			                dialog.cancel();
			    			           }
			    			       });
			    			AlertDialog alert = builder.create();
			    			alert.show();
			    	 }
			     }

		     }
		     //Start HammerMode
		     else {
		    	 Intent i = new Intent(activity, HammerMode.class);
		    	 
				 activity.startActivity(i); 
				 activity.finish();
		     }
		     
		 }
	}
	
	
	/**
	 * Returns the server's reply as an int, or -1 when there is no network, the request fails or
	 * the reply is not a number.
	 */
	public int setManagerPermissionToOne() {
		int setOK = -1;
		
		InputStream is = null;
	    String result = "-1";
		
	 	 //check if network is available
		 ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (conMgr.getActiveNetworkInfo() != null
				 && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
			 
			 
			 HttpClient httpclient = new DefaultHttpClient();
			 try{
		        
	            String urlPlusUser = NortezaAppConstants.SERVER_URL + "set_manager.php?manager="+value;
	            Log.e(LOG_TAG,  "url = " +  urlPlusUser);
	            HttpPost httppost = new HttpPost(urlPlusUser);
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            
	            
	            is = entity.getContent();
	            
	            try {
		            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
		            StringBuilder sb = new StringBuilder();
		            String line = null;
		            while ((line = reader.readLine()) != null) {
		                    // Lines are joined without separators, so a reply of 1 followed by a
		                    // newline becomes "1" and parses. Any spaces or extra text make the
		                    // parse below fail.
		                    sb.append(line);
		            }
		            is.close();
		            result = sb.toString();
		            Log.e(LOG_TAG,  "result = " +  result);
	            } catch (Exception e1) {
	            	Log.e(LOG_TAG, "Error converting result " + e1.toString());
	            }
	           
		    }catch(Exception e) {
		    	
		    	Log.e(LOG_TAG, "Error in http connection "+e.toString());
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    }
				    
			
		    
		    
			
		    //check that the response is a number
		    try{
		    	
		    	// Only checks the text. An empty body or a reply such as "ok" is replaced by "-1",
		    	// so the second parse below cannot throw.
		    	Integer.parseInt(result);
		    	
		    }
		    catch(Exception e){
		    	Log.e(LOG_TAG, "Error parsing result = " + e);
		    	result = "-1";
		    }
		    
		    setOK = Integer.parseInt(result);
		    
		    
		    
		    
		    
		     
		 }
		 else {
			 //No network, so return -1 error
			 setOK = -1;
		 }
		 
		 
		
		return setOK;
	}
	
	

}
