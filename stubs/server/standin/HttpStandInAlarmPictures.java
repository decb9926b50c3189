package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.tutk.IOTC.CameraDevice;

/**
 * Alarm picture store of the HTTP stand-in (not the real service), at
 * http://cloud.example:9090/alarm/, the thumbnail_url of the camera cloud's push messages:
 * &lt;uid&gt;/&lt;alarm time, epoch ms&gt;/&lt;n&gt; is picture n (1 or 2) that the stand-in camera
 * (CameraDevice) took at one of its alarms, a PNG of what it sees at its frame size; &lt;n&gt;_min is
 * the preview, a quarter of that size. Any other path is not found.
 */
public class HttpStandInAlarmPictures {

	/** The PNG at this path below /alarm/, or null. */
	static byte[] answer(String path) throws IOException {
		String[] part = path.split("/");
		CameraDevice camera = part.length == 3 ? CameraDevice.get(part[0]) : null;
		if (camera == null || !part[1].matches("\\d+") || !part[2].matches("[12](_min)?")) {
			return null;
		}
		boolean alarm = false;
		for (CameraDevice.Event e : camera.events) {
			alarm |= e.time * 1000 == Long.parseLong(part[1]);
		}
		if (!alarm) {
			return null;
		}
		int scale = part[2].endsWith("_min") ? 4 : 1;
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
