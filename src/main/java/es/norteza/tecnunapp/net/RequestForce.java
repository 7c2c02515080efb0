/*
 * Asks the server for the force reading of one node, then broadcasts it over XMPP and hands it to
 * the HammerResult screen. requestForceValue stores the screen in a field before building the
 * task, because the task's constructor looks up the title view through it and getSensorForce uses
 * it for the connectivity check. getSensorForce runs in the background, fetches akting4hammer.php
 * with the node id and reads the integer text of the first DATA element inside the first PEER
 * element. onPostExecute treats 0 as no data; any other value is sent as "nodeId-force" and passed
 * to prepareUIForForce.
 */
package es.norteza.tecnunapp.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import es.norteza.tecnunapp.HammerResult;
import es.norteza.tecnunapp.R;
import es.norteza.tecnunapp.NortezaAppConstants;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequestForce {
	
	private static final String LOG_TAG = "NortezaApp - RequestForce";
	
	private HammerResult context;
	
	
	/**
	 * A null context does nothing: no task starts and no message is shown.
	 */
	public void requestForceValue(HammerResult context, int nodeId) {
		if (context != null) {
			this.context = context;
			ForceDownloaderTask getForceTask = new ForceDownloaderTask(nodeId);
			getForceTask.execute();
		}
	}
	
	
	
private class ForceDownloaderTask extends AsyncTask<String, Void, Integer> {
		
		int nodeId;
		TextView title;
		
		public ForceDownloaderTask(int nodeId) {
			this.nodeId = nodeId;
			this.title = (TextView) context.findViewById(R.id.resultTitle);
		}
		
		protected void onPreExecute() {
     		super.onPreExecute();
		 }
		
		protected Integer doInBackground(String... params) {
			return getSensorForce(nodeId);
	     }

		 protected void onPostExecute(Integer force) {
		     super.onPostExecute(force);
		     
		     //set force result msg
		   
		     if (force == 0) {
		    	 title.setText("No se han obtenido datos, comprueba tu conexión");
		     }
		     else {
		    	 String to = "all@broadcast." + NortezaAppConstants.XMPPSERVER_SERVICE;
		    	 // For node 7 and force 12 the body is "7-12".
		    	 String text = nodeId + "-" + force; 
			 	 Log.e(LOG_TAG,"Sending text [" + text + "] to [" + to + "]");
			 	 Message sendMsg = new Message(to, Message.Type.chat);
			 	 sendMsg.setBody(text);
			 	 context.getConnection().sendPacket(sendMsg);
		    	 
		    	 
		    	 context.prepareUIForForce(nodeId, force);
		    	 
		     }
		 }
	}
	
	
	private int getSensorForce(int nodeId) {
		
		 int force = 0;
		 
		
		 //check if network is available
		 ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (conMgr.getActiveNetworkInfo() != null
				 && conMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {

				 
				 //Parse nodes
				 HttpURLConnection urlConnection = null;
				 try {
					URL url = new URL(NortezaAppConstants.SERVER_URL + "akting4hammer.php?command=" +nodeId);

					Log.e(LOG_TAG, "url" + NortezaAppConstants.SERVER_URL + "akting4hammer.php?command=" +nodeId);

					urlConnection = (HttpURLConnection) url.openConnection();
				    urlConnection.connect();
				 
				 	 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				 	 // Turns off external entity loading. A parser that rejects these features
				 	 // keeps its defaults, and parsing continues.
				 	 try {
				 		 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 		 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				 	 } catch (ParserConfigurationException e) {
				 		 // parser does not support these features
				 	 }
					 DocumentBuilder db = dbf.newDocumentBuilder(); 
					 Document doc = db.parse(urlConnection.getInputStream());  
					 doc.getDocumentElement().normalize(); 
					 NodeList nodeLst = doc.getElementsByTagName("PEER");
					 Log.e(LOG_TAG, "PEER KOP = " + nodeLst.getLength());
					 if (nodeLst.getLength()>0) {
						 Node peerNode = nodeLst.item(0); 
					     if (peerNode.getNodeType() == Node.ELEMENT_NODE) { 
					        Element peerElement = (Element) peerNode;
					        
					        NodeList dataNodeList = peerElement.getElementsByTagName("DATA");
					        Element dataElement = (Element) dataNodeList.item(0);
					        NodeList dataList = dataElement.getChildNodes();
					        // The DATA element's first child must be a text node holding a plain
					        // integer; for <DATA>350</DATA> force becomes 350. A missing DATA
					        // element or non-numeric text throws, is caught below and gives 0.
					        force = Integer.parseInt(dataList.item(0).getNodeValue());
					        

					     } 
					 }
					 
				 } catch (Exception e) {
					 Log.e(LOG_TAG, "download sensor list = " + e);
					 force = 0;
				 } finally {
					 if (urlConnection != null) urlConnection.disconnect();
				 }

		 }
		 else {
			//Not connected to network
			 force = 0;
		 }
		 
		 return force;
		
	}
	

	
}
