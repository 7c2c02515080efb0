/*
 * Drives the hammer-game screens under Robolectric against a HammerServer on loopback. HTTP serves
 * the node list, the manager place and the ranking, and XMPP carries the forces a manager passes
 * to viewers. Each test starts a fresh server from the nodes file, so the forces served and the
 * manager place never carry over. As these tests read the file, it lists nodes 1 to 3, with force
 * 60 for node 2 and 120 for node 3. Background work is awaited with waitFor.
 */
package es.norteza.tecnunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import es.norteza.tecnunapp.widget.ActionBar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hammer.HammerServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The hammer game against the server stand-in of stubs/, on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HammerGameTest {

	/**
	 * Device id that the app reads from the telephony service. The tests expect it as the XMPP
	 * user name and as the id sent to set_manager.php.
	 */
	private static final String DEVICE = "356938035643809";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HammerServer server;
	private TelephonyManager telephony;

	@Before
	public void startServer() throws Exception {
		server = HammerServer.start("stubs/nodes.txt");
		// ClassSelector rewrites this static, as the first test shows, so it is reset here.
		// Otherwise a value left by one test would send the next test's logins to another service.
		NortezaAppConstants.XMPPSERVER_SERVICE = "pcagrados";
		Application app = RuntimeEnvironment.getApplication();
		// Without this grant the app could not read the device id set just below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(DEVICE);
	}

	@After
	public void stopServer() throws Exception {
		// Frees ports 80 and 5222 so that the next test's server can bind them.
		server.stop();
	}

	@Test
	public void classroomSetsTheServiceAndOpensHammerMode() {
		ClassSelector selector = Robolectric.setupActivity(ClassSelector.class);
		// Each classroom button sets the service name before starting HammerMode, and the
		// assertion reads the static right after the click.
		selector.findViewById(R.id.multiusosClassBt).performClick();
		assertEquals("pcaulamultiusos", NortezaAppConstants.XMPPSERVER_SERVICE);
		assertStarted(selector, HammerMode.class);
		selector.findViewById(R.id.gradosClassBt).performClick();
		assertEquals("pcagrados", NortezaAppConstants.XMPPSERVER_SERVICE);
		assertStarted(selector, HammerMode.class);
	}

	@Test
	public void viewerShowsEachForceSentOverXmpp() throws Exception {
		HammerMode mode = Robolectric.setupActivity(HammerMode.class);
		mode.findViewById(R.id.visorModeBt).performClick();
		// Robolectric only records started activities, so the recorded intent is launched by hand
		// on the next line.
		Intent visor = assertStarted(mode, HammerResult.class);
		ActivityController<HammerResult> viewer = Robolectric.buildActivity(HammerResult.class, visor).setup();
		// The connection is set in onPostExecute, so it stays null until waitFor has run the main
		// looper after the background login.
		waitFor(() -> viewer.get().getConnection() != null);
		// The user is the device id, the domain is the service, and Smack is the resource that
		// Smack's login uses when none is given.
		assertEquals(DEVICE + "@pcagrados/Smack", viewer.get().getConnection().getUser());

		// Messages that are not "node-force" are dropped.
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(
				NortezaAppConstants.SERVER_IP, NortezaAppConstants.XMPPSERVER_PORT, "pcagrados"));
		other.connect();
		other.login("other", "other");
		// Sent before the manager starts. "hola" has no dash and "a-b" has no numbers, so neither
		// is a node-force pair, and the viewer must still show the force that comes after them.
		for (String text : new String[] { "hola", "a-b" }) {
			Message message = new Message("all@broadcast.pcagrados", Message.Type.chat);
			message.setBody(text);
			other.sendPacket(message);
		}
		other.disconnect();

		// The manager for node 2 reads its force, 60, from the server. The viewer's title can show
		// it only by way of the XMPP broadcast.
		ActivityController<HammerResult> manager = Robolectric.buildActivity(HammerResult.class, gestor(2)).setup();
		waitFor(() -> title(viewer.get()).equals("El Jugador 2 ha obtenido: 60"));
		// 60 gives the normal picture, while node 3's 120 gives the strong one in
		// tappedNodeShowsItsForce.
		assertPicture(viewer.get(), R.drawable.normal);
		viewer.destroy();
		manager.destroy();
	}

	@Test
	public void managerPlaceIsGivenToOneDeviceAtATime() throws Exception {
		HammerMode mode = Robolectric.setupActivity(HammerMode.class);
		mode.findViewById(R.id.gestorModeBt).performClick();
		// The place is asked of the server in the background, so the next activity starts only
		// later.
		waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
		assertEquals(NortezaAppConstants.GESTOR_ACTION, assertStarted(mode, HammerSelector.class).getAction());

		// The same click now asks with another id while DEVICE still holds the place. The server
		// answers -1 and the app shows the refusal dialog.
		shadowOf(telephony).setDeviceId("another device");
		mode.findViewById(R.id.gestorModeBt).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Lo siento, no puedes ser Gestor, inténtalo más tarde.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void nodeListLoadsAndReloads() throws Exception {
		HammerSelector selector = selector();
		// Three rows, one per node in the file, each shown as "Jugador" followed by the node id.
		waitFor(() -> selector.getListAdapter().getCount() == 3);
		assertEquals("Jugador 1", selector.getListAdapter().getItem(0));
		assertEquals("Jugador 3", selector.getListAdapter().getItem(2));

		// findViewById returns the first view with this id, which is the first action button added
		// to the bar. The list empties at once on the click and then fills again from the server.
		selector.findViewById(R.id.actionbar_item).performClick();
		assertEquals(0, selector.getListAdapter().getCount());
		waitFor(() -> selector.getListAdapter().getCount() == 3);

		RoboMenu menu = new RoboMenu(selector);
		// Fills a RoboMenu by hand. Item 1 is the refresh entry, which also clears the list before
		// reloading it.
		selector.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.findItem(1)).click();
		assertEquals(0, selector.getListAdapter().getCount());
		waitFor(() -> selector.getListAdapter().getCount() == 3);
	}

	@Test
	public void nodeListSaysWhyItIsEmpty() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored for the second half.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the selector shows the Wi-Fi message.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		HammerSelector offline = selector();
		waitFor(() -> norows(offline).equals("Es necesario conectarse a la red Wi-Fi"));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Stopped first because the new server binds the same ports. folder.newFile gives an empty
		// file, so the new server lists no node.
		server.stop();
		server = HammerServer.start(folder.newFile().getPath());
		HammerSelector noNodes = selector();
		waitFor(() -> norows(noNodes).equals("No hay ningún nodo conectado"));
	}

	@Test
	public void tappedNodeShowsItsForce() throws Exception {
		HammerSelector selector = selector();
		waitFor(() -> selector.getListAdapter().getCount() == 3);
		ListView list = selector.getListView();
		// Third row, position 2. The intent carries node id 3, and the selector finishes itself.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent measure = assertStarted(selector, HammerResult.class);
		assertEquals(3, measure.getIntExtra("selectedNode", 0));
		assertTrue(selector.isFinishing());

		ActivityController<HammerResult> result = Robolectric.buildActivity(HammerResult.class, measure).setup();
		waitFor(() -> title(result.get()).equals("El Jugador 3 ha obtenido: 120"));
		assertPicture(result.get(), R.drawable.strong);
		result.destroy();

		// Node 9 is not in the file, so the server replies with an empty PEERS list and the screen
		// shows the no-data message.
		ActivityController<HammerResult> unknown = Robolectric.buildActivity(HammerResult.class, gestor(9)).setup();
		waitFor(() -> title(unknown.get()).equals("No se han obtenido datos, comprueba tu conexión"));
		unknown.destroy();
	}

	@Test
	public void deactivateFreesTheManagerPlace() throws Exception {
		// DEVICE takes the place straight over HTTP, so the manager screen below starts as its
		// holder.
		assertEquals("1", get("set_manager.php?manager=" + DEVICE));
		ActivityController<HammerResult> result = Robolectric.buildActivity(HammerResult.class, gestor(1)).setup();
		result.get().findViewById(R.id.deactivateGestorModeBt).performClick();
		waitFor(() -> shadowOf(result.get()).peekNextStartedActivity() != null);
		assertStarted(result.get(), HammerMode.class);
		assertTrue(result.get().isFinishing());
		// Another id now gets 1 rather than -1, which shows that the deactivate button sent the
		// request that frees the place.
		assertEquals("1", get("set_manager.php?manager=another"));
		result.destroy();
	}

	@Test
	public void playAgainOpensTheNodeList() throws Exception {
		ActivityController<HammerResult> result = Robolectric.buildActivity(HammerResult.class, gestor(1)).setup();
		result.get().findViewById(R.id.playAgainBt).performClick();
		assertEquals(NortezaAppConstants.GESTOR_ACTION,
				assertStarted(result.get(), HammerSelector.class).getAction());
		assertTrue(result.get().isFinishing());
		result.destroy();
	}

	@Test
	public void rankingShowsTheForcesMeasured() throws Exception {
		ActivityController<HammerResult> result = Robolectric.buildActivity(HammerResult.class, gestor(2)).setup();
		// Reading node 2's force records it on the server. It is the only force served in this
		// test, so the ranking holds just one line.
		waitFor(() -> title(result.get()).equals("El Jugador 2 ha obtenido: 60"));
		ActionBar bar = (ActionBar) result.get().findViewById(R.id.actionbar);
		((ViewGroup) bar.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		Intent ranking = assertStarted(result.get(), Clasification.class);
		result.destroy();

		Clasification clasification = Robolectric.buildActivity(Clasification.class, ranking).setup().get();
		// The server writes an escaped \n after each entry inside its JSON string, which becomes a
		// newline once parsed.
		waitFor(() -> clasification.clasification_points_text.getText().toString().equals("60\n"));
		assertEquals("Jugador 2\n", clasification.clasification_users_text.getText().toString());
	}

	private HammerSelector selector() {
		return Robolectric.buildActivity(HammerSelector.class,
				new Intent(NortezaAppConstants.GESTOR_ACTION)).setup().get();
	}

	private static Intent gestor(int node) {
		return new Intent(NortezaAppConstants.GESTOR_ACTION).putExtra("selectedNode", node);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls check successive
	 * starts in order.
	 */
	private static Intent assertStarted(Activity from, Class<?> activity) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(activity.getName(), started.getComponent().getClassName());
		return started;
	}

	private static String title(HammerResult result) {
		return ((TextView) result.findViewById(R.id.resultTitle)).getText().toString();
	}

	private static String norows(HammerSelector selector) {
		return ((TextView) selector.findViewById(R.id.norows)).getText().toString();
	}

	/**
	 * The shadow of a drawable records the resource it was created from, which tells the pictures
	 * apart.
	 */
	private static void assertPicture(HammerResult result, int drawable) {
		assertEquals(drawable,
				shadowOf(result.findViewById(R.id.animationImage).getBackground()).getCreatedFromResId());
	}

	private static String get(String page) throws Exception {
		// Asks the server directly, outside the app, and returns the raw reply text.
		try (InputStream in = new URL(NortezaAppConstants.SERVER_URL + page).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper, its clock with it, until the condition holds, while the background work goes on. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s. The sleep lets background threads work in real
		// time, and idleFor advances the looper clock and runs what they posted, such as
		// onPostExecute. The assert below fails when time runs out.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.getAsBoolean());
	}
}
