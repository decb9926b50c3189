package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tutk.IOTC.CameraDevice;

/**
 * Stand-in for the camera cloud's alarm picture store, the thumbnail_url of a push message (not
 * the real service). GET /&lt;uid&gt;/&lt;alarm time, epoch ms&gt;/&lt;n&gt; gives picture n (1 or 2)
 * that the stand-in camera (CameraDevice) took at one of its alarms: a PNG of what it sees, at its
 * frame size; &lt;n&gt;_min is the preview, a quarter of that size. Other paths answer 404. It
 * listens on a free loopback port; {@link #url()} is the base URL a push message names.
 */
public class AlarmPictureStandIn {
	private final HttpServer server;

	public AlarmPictureStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] path = exchange.getRequestURI().getPath().split("/");
				byte[] picture = path.length == 4 ? picture(path[1], path[2], path[3]) : null;
				exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
				if (picture != null) {
					OutputStream out = exchange.getResponseBody();
					out.write(picture);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] picture(String uid, String time, String name) throws IOException {
		CameraDevice camera = CameraDevice.get(uid);
		if (camera == null || !name.matches("[12](_min)?") || !time.matches("\\d+")) {
			return null;
		}
		boolean alarm = false;
		for (CameraDevice.Event e : camera.events) {
			alarm |= e.time * 1000 == Long.parseLong(time);
		}
		if (!alarm) {
			return null;
		}
		int scale = name.endsWith("_min") ? 4 : 1;
		BufferedImage image = new BufferedImage(camera.width / scale, camera.height / scale, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, camera.color);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
