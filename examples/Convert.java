import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Reads an image with ImageIO and writes it in a named format, e.g.
 * java Convert photo.png photo.jp2 "jpeg 2000"
 */
public class Convert {
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: Convert <input> <output> <format name>");
			System.exit(2);
		}
		BufferedImage image = ImageIO.read(new File(args[0]));
		// ImageIO.read returns null, not an exception, when no reader recognizes the file.
		if (image == null) {
			System.err.println("no reader for " + args[0]);
			System.exit(1);
		}
		// write returns false, not an exception, when no writer serves the named format.
		if (!ImageIO.write(image, args[2], new File(args[1]))) {
			System.err.println("no writer for " + args[2]);
			System.exit(1);
		}
		System.out.println(args[0] + " (" + image.getWidth() + "x" + image.getHeight() + ") -> " + args[1]);
	}
}
