/*
 * Shows the vocation score computed by a VocationSimulator passed in the launching intent, and a
 * horizontal bar chart of its five per-degree scores fetched as an image from the Google Chart
 * API. onCreate reads the parcelable, fills the three text views, builds the chart URL and starts
 * an AsyncTask. getImageBitmap runs on that task's background thread, and onPostExecute puts the
 * result into the image view. The launching intent must carry a "vocationSimulator" parcelable.
 */
package es.norteza.tecnunapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import es.norteza.tecnunapp.utils.VocationSimulator;
import es.norteza.tecnunapp.widget.ActionBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class Chart extends Activity {

	private static final String LOG_TAG = "NortezaApp - Chart";

	private ImageView chart;
	private TextView titleText;
	private TextView descText;
	private TextView noteText;

	private VocationSimulator vocationSimulator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chart);

		titleText = (TextView) findViewById(R.id.titleText);
		descText = (TextView) findViewById(R.id.descText);
		noteText = (TextView) findViewById(R.id.noteText);
		chart = (ImageView) findViewById(R.id.chartView);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, NortezaAppActivity
				.createIntent(this), R.drawable.ic_home_white));

		// Get the vocationSimulator received from the previous activity
		vocationSimulator = getIntent().getExtras().getParcelable(
				"vocationSimulator");
		Double finalVocation = vocationSimulator.calcVocation();
		// At most two decimals are kept and trailing zeros are dropped, so 7.456 shows as 7.46 and
		// 7.5 as 7.5; the decimal separator follows the default locale.
		DecimalFormat dec = new DecimalFormat("##.##");
		
		// Set text to the user
		titleText.setText("Tu Resultado");
		descText.setText("Tu Vocación = " + dec.format(finalVocation));
		noteText.setText("(*) Recuerda que en Norteza el primer año es común para los grados de ingeniería");

		try {
			// Create URL to the Google Chart image
			String bio = URLEncoder.encode("Bioingeniería", "UTF-8");
			String org = URLEncoder.encode("Organización", "UTF-8");
			String dis = URLEncoder.encode("Diseño", "UTF-8");
			
			// The data values run Industrial to Bio, the reverse of the label list, so a new
			// category must go at mirrored positions in both lists. chco gives one colour per bar,
			// chs the 320x160 pixel size, and chm prints each value beside its bar.
			URL img = new URL(
					"http://chart.apis.google.com/chart?cht=bhs&chxt=x,y&chxl=1:|"
							+ bio + "|" + org + "|" + dis + "|Teleco|Industrial"
							+ "&chd=t:" + vocationSimulator.getIndustrialVocation() + ","
							+ vocationSimulator.getTelecoVocation() + ","
							+ vocationSimulator.getDesignVocation() + ","
							+ vocationSimulator.getOrganizationVocation() + ","
							+ vocationSimulator.getBioVocation()
							+ "&chco=FDCA1D|00BCD1|B6D504|F37E1D|A31320"
							+ "&chs=320x160&chm=N,000000,0,-1,11,,r&chg=20,50");
			// Downloaded off the UI thread, where network access is not allowed, and set to the
			// chart on the UI thread
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... urls) {
					return getImageBitmap(urls[0]);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					chart.setImageBitmap(bitmap);
				}
			}.execute(img.toString());
		} catch (Exception e) {
			Log.e(LOG_TAG, "" + e);
		}

	}

	private Bitmap getImageBitmap(String url) {
		// Returns null if the connection or decoding fails; onPostExecute then sets that null,
		// leaving the image view empty.
		Bitmap bm = null;
		Log.e("ImageDownloader", url);
		URL myImageURL = null;
		try {
			myImageURL = new URL(url);
		} catch (MalformedURLException error) {
			Log.e(LOG_TAG, "Error getting URL", error);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myImageURL
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream input = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			bm = BitmapFactory.decodeStream(input, null, options);
			input.close();
			System.gc();
		} catch (IOException e1) {
			Log.e(LOG_TAG, "Error getting bitmap", e1);
		}
		Log.d(LOG_TAG, "Bitmap downloaded!!!");
		return bm;
	}

}
