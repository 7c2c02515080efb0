/*
 * Stand-in for the chart server (chart.apis.google.com), not a renderer. It answers a chart
 * request with one solid PNG of the size that its "chs" parameter asks for (WIDTHxHEIGHT). The app
 * reaches it as an HTTP proxy: http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 *
 * Start: java stubs/chart/ChartServer.java 8089
 */
package chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ChartServer {

	private static final Pattern SIZE = Pattern.compile("[?&]chs=(\\d+)x(\\d+)");

	private final ServerSocket socket;

	public static void main(String[] args) throws IOException {
		new ChartServer(Integer.parseInt(args[0])).accept();
	}

	public static ChartServer start(int port) throws IOException {
		ChartServer server = new ChartServer(port);
		Thread acceptor = new Thread(server::accept, "chart-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	private ChartServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				answer(client);
			} catch (IOException e) {
				// closed by stop(), or the client went away
			}
		}
	}

	/** Reads the request line itself: the chart URL holds raw '|' characters. */
	private static void answer(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(
				new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			// skipped
		}
		Matcher size = SIZE.matcher(request == null ? "" : request);
		OutputStream out = client.getOutputStream();
		if (!size.find()) {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			return;
		}
		BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)),
				Integer.parseInt(size.group(2)), BufferedImage.TYPE_INT_RGB);
		Graphics2D paint = image.createGraphics();
		paint.setColor(new Color(0x00BCD1));
		paint.fillRect(0, 0, image.getWidth(), image.getHeight());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.size()
				+ "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		png.writeTo(out);
	}
}
