import java.awt.image.RGBImageFilter;

/**
 * Darkens the card sheet for the dark copies that snglrail draws for a selected card: each
 * colour channel is halved and the alpha is kept.
 */
public class DarkFilter extends RGBImageFilter {

	public DarkFilter() {
		canFilterIndexColorModel = true;
	}

	public int filterRGB(int x, int y, int rgb) {
		// Masking with 0x7f drops the bit shifted in from the channel above: white 0xffffff
		// becomes 0x7f7f7f.
		return (rgb & 0xff000000) | ((rgb >> 1) & 0x007f7f7f);
	}
}
