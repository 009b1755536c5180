// Stand-in for the removed com.sun.image.codec.jpeg API, written for this project.
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
	/** The encoder writes through javax.imageio; the stream is left open. */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return image -> {
			BufferedImage rgb = image;
			if (image.getType() != BufferedImage.TYPE_INT_RGB) {
				rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = rgb.createGraphics();
				g.drawImage(image, 0, 0, null);
				g.dispose();
			}
			if (!ImageIO.write(rgb, "jpg", out))
				throw new IOException("No JPEG writer");
		};
	}
}
