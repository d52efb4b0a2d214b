/**
 * Renders text from a single-row glyph sheet in which pure red pixels in the top row close each
 * glyph. The constructor measures glyph widths from those markers and copies each glyph's pixels
 * out. drawTextWrapped maps each character to glyph index char - 32 and calls drawGlyph, which
 * paints only opaque black glyph pixels in the current color and can also zero the canvas depth
 * buffer.
 */
class BitmapFont {

	ImageBuffer sheet;
	int glyphCount, glyphHeight, lineSpacing, color, bufferSize;
	int[] glyphWidths;
	int[][] glyphPixels;

	final base26oop owner;

	void setColor(int c) {
		color = c;
	}

	void loadSheet(String imagePath) {
		sheet = owner.loadImage(imagePath);
	}

	void drawGlyph(ImageBuffer buffer, int i, int tx, int ty, boolean writeDepth) {

		int[] bufPixels = buffer.pixels;
		int offset = ty * buffer.width;

		for (int a = 0; a < glyphWidths[i] * glyphHeight; a++) {
			int px = tx + (a % glyphWidths[i]);
			int py = offset + ((a / glyphWidths[i]) * buffer.width);
			int b = px + py;

			if (glyphPixels[i][a] == 0xFF000000 && px < buffer.width && b > 0 && b < bufferSize) {
				bufPixels[b] = color;

				if (writeDepth) {
					owner.canvas.zbuffer[b] = 0;
				}
			}
		}
	}

	void drawText(ImageBuffer buffer, String s, int x, int y, boolean writeDepth) {
		drawTextWrapped(buffer, s, x, y, -1, writeDepth);
	}

	void drawTextWrapped(ImageBuffer buffer, String s, int x, int y, int wrapWidth,
			boolean writeDepth) {

		int a = 0, py = y, k = 0;

		for (int i = 0; i < s.length(); i++) {
			k = s.charAt(i);

			// A line breaks before a character once the pen has passed wrapWidth, so a line can
			// run one glyph past it; a wrapWidth of -1 disables wrapping.
			if ((k == '\n') || (wrapWidth > 0 && a > wrapWidth)) {
				a = 0;
				py += lineSpacing;
			}

			if (k != '\n') {
				drawGlyph(buffer, k - 32, x + a, py, writeDepth);
				a += glyphWidths[k - 32];
			}
		}
	}

	/**
	 * Runs before loadSheet; bufferSize is taken from the owner's size at this moment and bounds
	 * every later drawGlyph write.
	 */
	private final void allocate() {
		glyphWidths = new int[255];
		bufferSize = owner.width * owner.height;
	}

	BitmapFont(base26oop o, String imagePath) {

		owner = o;

		allocate();
		loadSheet(imagePath);
		glyphHeight = sheet.height;
		lineSpacing = glyphHeight;
		int i, a = 0, x = 0, maxGlyphWidth = 0;

		// red marker pixels in the first row end each glyph
		for (i = 0; i < sheet.width; i++) {
			// A width counts the marker column itself: markers at columns 4 and 9 give widths 5
			// and 5.
			a++;
			if (sheet.pixels[i] == 0xFFFF0000) {
				glyphWidths[glyphCount++] = a;
				if (a > maxGlyphWidth)
					maxGlyphWidth = a;
				a = 0;
			}
		}

		glyphPixels = new int[glyphCount][maxGlyphWidth * glyphHeight];

		for (i = 0; i < glyphCount; i++) {
			for (a = 0; a < glyphWidths[i] * glyphHeight; a++)
				glyphPixels[i][a] = sheet.pixels[x
						+ ((a / glyphWidths[i]) * sheet.width + (a % glyphWidths[i]))];
			x += glyphWidths[i];
		}
	}
}
