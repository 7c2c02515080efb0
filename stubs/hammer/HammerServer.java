/*
 * Stand-in for the hammer game's server, not a rebuild of it. It serves on this machine what the
 * app asks of the classroom server: HTTP under /tecnunapp/ on port 80 (the sensor nodes of a data
 * file, the manager place and the ranking) and XMPP on port 5222 (logins without TLS, and chat
 * messages to all@broadcast.<service> passed to every other session).
 *
 * Start: java stubs/hammer/HammerServer.java stubs/nodes.txt
 */
package hammer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

public class HammerServer {

	/** Node id to {BDADDR, force}, in the order of the data file. */
	private final Map<Integer, String[]> nodes = new LinkedHashMap<>();
	/** Forces served so far, each as {node id, force}. */
	private final List<int[]> served = new ArrayList<>();
	private String manager;
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private HttpServer http;
	private ServerSocket xmpp;
	private int nextStreamId;

	public static void main(String[] args) throws IOException {
		start(args[0]);
	}

	public static HammerServer start(String nodesFile) throws IOException {
		HammerServer server = new HammerServer();
		for (String line : Files.readAllLines(Paths.get(nodesFile))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && !f[0].startsWith("#")) {
				server.nodes.put(Integer.parseInt(f[0]), new String[] { f[1], f[2] });
			}
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server.http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		server.http.createContext("/tecnunapp/", server::handleHttp);
		server.http.start();
		server.xmpp = new ServerSocket(5222, 50, loopback);
		Thread acceptor = new Thread(server::acceptXmpp, "xmpp-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	public void stop() throws IOException {
		http.stop(0);
		xmpp.close();
		for (Session session : sessions) {
			session.socket.close();
		}
	}

	private synchronized void handleHttp(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		String page = exchange.getRequestURI().getPath().substring("/tecnunapp/".length());
		String reply;
		if (page.equals("akting4hammer.php")) {
			reply = peers(Integer.parseInt(query.get("command")));
		} else if (page.equals("set_manager.php")) {
			reply = setManager(query.get("manager"));
		} else if (page.equals("get_clasification.php")) {
			reply = clasification();
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Command 0 lists every node; command N reads node N's force, or lists nothing if unknown. */
	private String peers(int command) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><PEERS>");
		for (Map.Entry<Integer, String[]> node : nodes.entrySet()) {
			if (command == 0 || command == node.getKey()) {
				xml.append("<PEER><ID>").append(node.getKey()).append("</ID><BDADDR>")
						.append(node.getValue()[0]).append("</BDADDR>");
				if (command != 0) {
					int force = Integer.parseInt(node.getValue()[1]);
					served.add(new int[] { node.getKey(), force });
					xml.append("<DATA>").append(force).append("</DATA>");
				}
				xml.append("</PEER>");
			}
		}
		return xml.append("</PEERS>").toString();
	}

	/** "0" frees the place; another value takes it unless a different device holds it. */
	private String setManager(String device) {
		if (device.equals("0")) {
			manager = null;
			return "0";
		}
		if (manager != null && !manager.equals(device)) {
			return "-1";
		}
		manager = device;
		return "1";
	}

	/** One element: the players and their forces served so far, best first, one per line. */
	private String clasification() {
		List<int[]> ranking = new ArrayList<>(served);
		ranking.sort((a, b) -> b[1] - a[1]);
		StringBuilder users = new StringBuilder();
		StringBuilder points = new StringBuilder();
		for (int[] entry : ranking) {
			users.append("Jugador ").append(entry[0]).append("\\n");
			points.append(entry[1]).append("\\n");
		}
		return "[{\"clasification_users\":\"" + users + "\",\"clasification_points\":\"" + points
				+ "\"}]";
	}

	private void acceptXmpp() {
		while (!xmpp.isClosed()) {
			try {
				Session session = new Session(xmpp.accept());
				Thread thread = new Thread(() -> serveXmpp(session), "xmpp-session");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serveXmpp(Session session) {
		try {
			XMLStreamReader in = XMLInputFactory.newInstance()
					.createXMLStreamReader(session.socket.getInputStream(), "UTF-8");
			in.nextTag();
			String service = in.getAttributeValue(null, "to");
			// This stub advertises no stream features, whereas an XMPP server lists its features
			// here, such as TLS and SASL mechanisms. The client is therefore left to the older
			// jabber:iq:auth login.
			session.send("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' id='s" + nextStreamId++
					+ "' from='" + service + "' version='1.0'><stream:features/>");
			while (in.hasNext()) {
				int event = in.next();
				if (event == XMLStreamConstants.END_ELEMENT) {
					break;
				}
				if (event == XMLStreamConstants.START_ELEMENT) {
					handleStanza(session, service, readStanza(in));
				}
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			sessions.remove(session);
			try {
				session.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * Reads one stanza: its name, its attributes as "@name", the namespace of its first child as
	 * "query", and the text of each element below it by name.
	 */
	private static Map<String, String> readStanza(XMLStreamReader in) throws Exception {
		Map<String, String> stanza = new HashMap<>();
		stanza.put("name", in.getLocalName());
		for (int i = 0; i < in.getAttributeCount(); i++) {
			stanza.put("@" + in.getAttributeLocalName(i), in.getAttributeValue(i));
		}
		String element = null;
		for (int depth = 1; depth > 0;) {
			int event = in.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				depth++;
				element = in.getLocalName();
				stanza.putIfAbsent("query", in.getNamespaceURI());
				stanza.putIfAbsent(element, "");
			} else if (event == XMLStreamConstants.CHARACTERS && element != null) {
				stanza.merge(element, in.getText(), String::concat);
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				depth--;
				element = null;
			}
		}
		return stanza;
	}

	private void handleStanza(Session session, String service, Map<String, String> stanza)
			throws IOException {
		String id = escape(stanza.getOrDefault("@id", ""));
		if (stanza.get("name").equals("iq")) {
			if ("jabber:iq:auth".equals(stanza.get("query")) && "get".equals(stanza.get("@type"))) {
				session.send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username>"
						+ escape(stanza.get("username")) + "</username><password/><resource/></query></iq>");
				return;
			}
			// This stub accepts any username, password and resource. An XMPP server checks them
			// against its accounts and answers a wrong password with an error.
			if ("jabber:iq:auth".equals(stanza.get("query"))) {
				session.jid = stanza.get("username") + "@" + service + "/" + stanza.get("resource");
				sessions.add(session);
			}
			// Every other iq, whatever its namespace, gets an empty result in this stub. An XMPP
			// server answers an iq it does not support with a service-unavailable error.
			session.send("<iq type='result' id='" + id + "'/>");
		} else if (stanza.get("name").equals("message") && session.jid != null
				&& stanza.getOrDefault("@to", "").startsWith("all@broadcast.")) {
			for (Session other : sessions) {
				if (other != session) {
					other.send("<message from='" + escape(session.jid) + "' to='" + escape(other.jid)
							+ "' type='chat' id='" + id + "'><body>"
							+ escape(stanza.getOrDefault("body", "")) + "</body></message>");
				}
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static class Session {
		final Socket socket;
		final Writer out;
		String jid;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}
	}
}
