/*
 * Fetches a classification from the server on a background thread and shows it in two text views
 * of the given Clasification screen. startClasificationDownloaderTask launches an AsyncTask whose
 * doInBackground calls getClasification. That method posts to get_clasification.php, reads the
 * body as ISO-8859-1 text, parses it as a JSON array and stores two strings in this object's
 * fields. onPostExecute then runs on the UI thread and copies those shared fields into the views,
 * so they are read only after the background work has finished.
 */
package es.norteza.tecnunapp.net;

import android.os.AsyncTask;
import android.util.Log;

import es.norteza.tecnunapp.Clasification;
import es.norteza.tecnunapp.NortezaAppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClasificationDownloader {
	
	
	
	private static final String LOG_TAG = "NortezaApp - ClasificationDownloader";
	
	/**
	 * Written by getClasification on the worker thread and read in onPostExecute. If the request
	 * or parsing fails they keep their previous values, which start empty, so the views then show
	 * those.
	 */
	private String clasification_users = "";
	private String clasification_points = "";
	
	
	public void startClasificationDownloaderTask(Clasification clasification) {
		ClasificationDownloaderTask clasificationDownloaderTask = new ClasificationDownloaderTask(clasification);
		clasificationDownloaderTask.execute();
	}
	
	private class ClasificationDownloaderTask extends AsyncTask<String, Void, Integer> {
	
		
		private Clasification clasification;
		
		public ClasificationDownloaderTask(Clasification clasification) {
			this.clasification = clasification;		
		}
		
		protected void onPreExecute() {
     		super.onPreExecute();
		 }
		
		protected Integer doInBackground(String... params) {
			
		
			int rv = getClasification();

			return rv;
	     }

		 protected void onPostExecute(Integer result) {
		     super.onPostExecute(result);
		     clasification.clasification_users_text.setText(clasification_users);
		     clasification.clasification_points_text.setText(clasification_points );
		     
		     
		 }
	}
	
	private int getClasification() {
		int match = 1;
		InputStream is = null;
	    String result = "";
	    
	    
	    
	    HttpClient httpclient = new DefaultHttpClient();
	    try{
	    		        
            HttpPost httppost = new HttpPost(NortezaAppConstants.SERVER_URL + "get_clasification.php");
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            
            
            is = entity.getContent();
            
            try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
	            StringBuilder sb = new StringBuilder();
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	            	sb.append(line + "\n");
	            }
	            is.close();
	            result = sb.toString();
	            
	            //parse JSON response
	            try{    
	            	JSONArray jArray = new JSONArray(result);
	            	// Each element overwrites both fields, so with several elements only the last
	            	// one is shown, and an empty array leaves them unchanged.
	            	for(int i=0;i<jArray.length();i++){
	            		JSONObject json_data = jArray.getJSONObject(i);
	            		clasification_users  = json_data.getString("clasification_users");
	            		clasification_points = json_data.getString("clasification_points");

	            	
	            	}
	            	
	            }
	            catch(Exception e){
	            	Log.e(LOG_TAG, e.getMessage());
	            }
	            
            } catch (Exception e) {
            	Log.e(LOG_TAG, "Error converting result " + e.toString());
            }
           
	    }catch(Exception e) {
	    	
	    	Log.e(LOG_TAG, "Error in http connection "+e.toString());
	    } finally {
	    	// Runs on success and on failure to release the client's connections.
	    	httpclient.getConnectionManager().shutdown();
	    }
	    
		// Always returns 1, so the outcome is seen only through the two fields.
		return match;
	}
	
	

}
