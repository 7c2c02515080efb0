/*
 * Lists the sensor nodes the server reports and opens HammerResult for the one the user taps.
 * onCreate builds the screen and starts SensorNodeListDownloaderTask. The task's onPreExecute
 * empties the list, doInBackground fetches and parses the server's XML through
 * downloadSensorNodesList, and onPostExecute fills the adapter and the sensorNodes field side by
 * side. Both are filled in the same order, so a tapped list position indexes straight into
 * sensorNodes. The internetConnection flag, set during the download, tells onPostExecute whether
 * to show the Wi-Fi message or the results.
 */
package es.norteza.tecnunapp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.norteza.tecnunapp.content.SensorNode;
import es.norteza.tecnunapp.widget.ActionBar;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HammerSelector extends ListActivity {

	
	private ArrayAdapter adapter;
	/**
	 * Set by downloadSensorNodesList to 1 when a network is active or connecting and to 0
	 * otherwise; onPostExecute reads it to choose between the Wi-Fi message and the node list.
	 */
	public int internetConnection = 0;
	/**
	 * Runs parallel to the adapter's labels: entry i is the node drawn at list position i, which
	 * onListItemClick relies on.
	 */
	private ArrayList<SensorNode> sensorNodes;
	private static final String LOG_TAG = "NortezaApp - HammerSelector";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.hammerselector);
		
		sensorNodes = new ArrayList<SensorNode>();
		
			ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
			 actionBar.setHomeAction(new ActionBar.IntentAction(this,
	                    NortezaAppActivity.createIntent(this), R.drawable.ic_home_white));
	       
	            ActionBar.Action refreshAction = new ActionBar.RefreshAction(this, R.drawable.refresh);
	            actionBar.addAction(refreshAction);
		
	    adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		setListAdapter(adapter);
			
		// The task is created only after setContentView, because its fields look up the progress
		// and norows views when it is constructed.
		SensorNodeListDownloaderTask sensorNodeListDownloaderTask = new SensorNodeListDownloaderTask();
		sensorNodeListDownloaderTask.execute();
		  
	}
	
	 public class SensorNodeListDownloaderTask extends AsyncTask<String, Void,List<SensorNode>> {

	    public SensorNodeListDownloaderTask() {
			super();
		}
		/**
		 * Resolved when the task object is built, so each new task (onCreate or the menu refresh)
		 * needs the layout already in place.
		 */
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		TextView noNodes = (TextView) findViewById(R.id.norows);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
			// A reload replaces the list instead of adding to it.
			getAdapter().clear();
			sensorNodes.clear();
			noNodes.setVisibility(View.GONE);
		}

		@Override
		protected List<SensorNode> doInBackground(String... params) {
			// Runs off the UI thread and returns a new list; the sensorNodes field is filled
			// later, on the UI thread, in onPostExecute.
			return downloadSensorNodesList(HammerSelector.this);
		}

		@Override
		protected void onPostExecute(List<SensorNode> nodes) {
			 progress.setVisibility(View.GONE);
			 if (internetConnection == 0) {
				 	noNodes.setVisibility(View.VISIBLE);
					noNodes.setText("Es necesario conectarse a la red Wi-Fi");
	            } else {
	            	// With a connection flagged, an empty list means either the reply held no PEER
	            	// elements or the request failed part-way, since the download returns whatever
	            	// it parsed before an exception.
	            	if (nodes.size() != 0) {
	            		// Each label and its node are appended in the same step, keeping adapter
	            		// position i and sensorNodes index i on the same node.
	            		for (int i=0; i<nodes.size(); i++) {
	            			getAdapter().add(nodes.get(i).getText());
	            			sensorNodes.add(nodes.get(i));
	            		}
			        	getListView().setVisibility(View.VISIBLE);
			        } else {
			        	noNodes.setVisibility(View.VISIBLE);
			        	noNodes.setText("No hay ningún nodo conectado");
			        }
	            }
		}
	   }
	 
	    @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
	    	// The list has no header, so position maps directly onto sensorNodes.
	    	SensorNode sensorSelected = sensorNodes.get(position);
			Log.e(LOG_TAG, "Selected sensor id = " + sensorSelected.getId()); 

	    	Intent i = new Intent(HammerSelector.this, HammerResult.class);
	    	// Only the node's numeric id is passed on, under the "selectedNode" key, with
	    	// GESTOR_ACTION set as the action.
	    	i.putExtra("selectedNode",sensorSelected.getId());
	    	i.setAction(NortezaAppConstants.GESTOR_ACTION);
	    	startActivity(i);
	    	// finish() closes the selector, so it is not left beneath HammerResult.
	    	finish();
	    }

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Menu item 1 reruns the download; its onPreExecute clears the old rows first.
		menu.add(0, 1, Menu.NONE, "Actualizar").setIcon(R.drawable.refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				
				 SensorNodeListDownloaderTask sensorNodeListDownloaderTask = new SensorNodeListDownloaderTask();
			     sensorNodeListDownloaderTask.execute();
				return true;
			}
		});

		return true;
	}
	 
	    public ArrayAdapter getAdapter() {
			return adapter;
		}		

	
	private List<SensorNode> downloadSensorNodesList (Context context) {

    		// This local list shadows the field of the same name, so the background thread never
    		// touches the list the UI reads.
    		List<SensorNode> sensorNodes = new ArrayList<SensorNode>();  
    			final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
    			if (connMgr.getActiveNetworkInfo() != null && 
    			    		 connMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
    			    	 internetConnection = 1;

	    		HttpURLConnection c = null;
	    		try {
	    			
	    			// The node list is requested with command=0 from the server path built in
	    			// NortezaAppConstants.
	    			URL url = new URL(NortezaAppConstants.SERVER_URL + "akting4hammer.php?command=0");
	    			Log.e(LOG_TAG,"url" + NortezaAppConstants.SERVER_URL + "akting4hammer.php?command=0");
				    c = (HttpURLConnection) url.openConnection();
				   
				    c.connect();
				    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				    DocumentBuilder db = dbf.newDocumentBuilder();
				    Document doc = db.parse(c.getInputStream()); 
				    doc.getDocumentElement().normalize();  
				    // Each PEER element yields one node: for example
				    // <PEER><ID>3</ID><BDADDR>..</BDADDR></PEER> becomes a node with id 3, label
				    // "Jugador 3", and the BDADDR text as its address.
				    NodeList nodeLst = doc.getElementsByTagName("PEER");
				    Log.e(LOG_TAG, "PEER KOP = " + nodeLst.getLength());
				    for (int i = 0; i < nodeLst.getLength(); i++) {
				    	
				      Node peerNode = nodeLst.item(i);
				      if (peerNode.getNodeType() == Node.ELEMENT_NODE)
				    	  {
				    	  
				    	  SensorNode sensorNode = new SensorNode();
				          Element peerElmnt = (Element) peerNode;
				          NodeList idElmntLst = peerElmnt.getElementsByTagName("ID");
				          Element idElmnt = (Element) idElmntLst.item(0);
				          NodeList idNm = idElmnt.getChildNodes();	              
					      // Reads the first ID element's first child text as an integer.
					      sensorNode.setId(Integer.parseInt(idNm.item(0).getNodeValue()));
					      sensorNode.setText("Jugador " + sensorNode.getId());
					      
					      NodeList bdaddrElmntLst = peerElmnt.getElementsByTagName("BDADDR");
				          Element bdaddrElmnt = (Element) bdaddrElmntLst.item(0);
				          NodeList bdaddr = bdaddrElmnt.getChildNodes();	              
					      sensorNode.setBdAddr(bdaddr.item(0).getNodeValue());
				          
					      sensorNodes.add(sensorNode);
				         				    	  
				    	  }
				    }	
	    		} catch (Exception e) {
	    			  // Any parse or network error is logged, and nodes already added stay in the
	    			  // returned list.
	    			  Log.e(LOG_TAG, "download sensor list = " + e);
				} finally {
					if (c != null) c.disconnect();
				}
    			}
    			else {
    			    	 internetConnection = 0;
    			}
	    		
	    		return sensorNodes;

	    }
}
