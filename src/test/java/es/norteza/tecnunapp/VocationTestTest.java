/*
 * Walks through the vocation test. Part one and part two each list their questions and pass the
 * answers forward in a parcelled VocationSimulator, and Chart shows the overall score and fetches
 * its image. The image comes from a ChartServer, reached through the HTTP proxy port that the
 * http.proxyPort property names. It answers with a plain PNG of the requested size.
 */
package es.norteza.tecnunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import es.norteza.tecnunapp.content.Question;
import es.norteza.tecnunapp.utils.VocationSimulator;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import chart.ChartServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VocationTestTest {

	@Test
	public void partOneRatesTheSubjectsAndCarriesTheAnswers() {
		VocationTest activity = Robolectric.setupActivity(VocationTest.class);
		// Part one lists the seven subjects in this order.
		assertEquals("Física Mate Dibujo Química Dirección de Empresas Informática Biología",
				texts(activity.getListAdapter()));

		// Child 1 of the list view is the row whose hint reads Física.
		View physics = activity.getListView().getChildAt(1);
		physics.findViewById(R.id.hintBt).performClick();
		assertEquals("Física", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		SeekBar bar = (SeekBar) physics.findViewById(R.id.answerBar);
		// A press and release at the bar's right end set it to its maximum, which the row's text
		// shows as 10.
		touch(bar, MotionEvent.ACTION_DOWN);
		touch(bar, MotionEvent.ACTION_UP);
		assertEquals("10", ((TextView) physics.findViewById(R.id.answerText)).getText().toString());

		activity.findViewById(R.id.nextBt).performClick();
		Intent part2 = shadowOf(activity).getNextStartedActivity();
		assertEquals(VocationTest.ACTION_TEST2, part2.getAction());
		// Physics carries the 10 just set, and math, left untouched, keeps its 0.
		VocationSimulator answers = part2.getParcelableExtra("vocationSimulator");
		assertEquals(10, answers.getPhysics());
		assertEquals(0, answers.getMath());
	}

	@Test
	public void partTwoRatesTheAptitudesAndOpensTheResult() {
		// Arguments run physics, math, drawing, chemistry, business, computer and biology, then
		// the four aptitudes. Part two must carry biology's 5 through to Chart.
		Intent intent = new Intent(VocationTest.ACTION_TEST2).putExtra("vocationSimulator",
				new VocationSimulator(5, 5, 5, 5, 5, 5, 5, 0, 0, 0, 0));
		VocationTest activity = Robolectric.buildActivity(VocationTest.class, intent).setup().get();
		// Part two lists the four aptitudes instead of the subjects.
		assertEquals("Creatividad Perseverancia Curiosidad Cientifico-Tecnológica Capacidad de Recuperación",
				texts(activity.getListAdapter()));

		activity.findViewById(R.id.nextBt).performClick();
		Intent chart = shadowOf(activity).getNextStartedActivity();
		assertEquals(Chart.class.getName(), chart.getComponent().getClassName());
		VocationSimulator answers = chart.getParcelableExtra("vocationSimulator");
		assertEquals(5, answers.getBiology());
	}

	@Test
	public void chartShowsTheVocation() throws Exception {
		// With every answer 5, the overall score is (4 × 50 + 1050/22) / 5 ≈ 49.545, shown rounded
		// as 49.55.
		Intent intent = new Intent().putExtra("vocationSimulator",
				new VocationSimulator(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5));
		// Bound to the port that the app's HTTP requests are sent through as a proxy.
		ChartServer server = ChartServer.start(Integer.getInteger("http.proxyPort"));
		// Records the thread that asks for the chart image.
		final Thread[] fetcher = new Thread[1];
		final ProxySelector proxies = ProxySelector.getDefault();
		// The default ProxySelector is asked on the thread that opens each connection. This
		// wrapper records which thread fetched the image and otherwise does as the old selector.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				fetcher[0] = Thread.currentThread();
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		try {
			Chart chart = Robolectric.buildActivity(Chart.class, intent).setup().get();
			assertEquals("Tu Vocación = 49.55",
					((TextView) chart.findViewById(R.id.descText)).getText().toString());
			ImageView view = (ImageView) chart.findViewById(R.id.chartView);
			// Waits up to about 10 s for the image, running what the fetch posts to the main
			// looper.
			for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Network access is not allowed on the UI thread.
			assertNotSame(Looper.getMainLooper().getThread(), fetcher[0]);
			Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// The chart server draws exactly the size named in the chs parameter, so 320 × 160 is
			// the size the app asked for.
			assertEquals(320, image.getWidth());
			assertEquals(160, image.getHeight());
		} finally {
			// Restores the default selector so that later tests in the same JVM do not go through
			// this wrapper.
			ProxySelector.setDefault(proxies);
			server.stop();
		}
	}

	private static String texts(ListAdapter adapter) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.append(i == 0 ? "" : " ").append(((Question) adapter.getItem(i)).getText());
		}
		return texts.toString();
	}

	/** A touch at the right end of the bar. */
	private static void touch(SeekBar bar, int action) {
		// x is the bar's full width and y its middle, so the touch lands at the right end.
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth(), bar.getHeight() / 2f, 0));
	}
}
