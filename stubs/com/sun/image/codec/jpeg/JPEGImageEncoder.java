// Stand-in for the removed com.sun.image.codec.jpeg API, written for this project.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {
	void encode(BufferedImage image) throws IOException;
}
