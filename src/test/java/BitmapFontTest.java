import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A sheet of two glyphs, 3 px high: ' ' 2 px wide and blank, '!' 3 px wide with two black pixels
 * on a diagonal. Red markers end each glyph in the first row.
 */
class BitmapFontTest {
	static final int W = 0xffffffff, R = 0xffff0000, B = 0xff000000;
	base26oop owner = new base26oop() {
		public ImageBuffer loadImage(String name) {
			return new ImageBuffer(new int[] { W, R, W, W, R, W, W, B, W, W, W, W, W, B, W }, 5, 3, 1);
		}
	};
	BitmapFont font;

	BitmapFont font() {
		owner.size(8, 8);
		Arrays.fill(owner.canvas.zbuffer, 1);
		font = new BitmapFont(owner, "sheet.gif");
		font.setColor(0x123456);
		return font;
	}

	/**
	 * The canvas pixels that hold the colour, as y * 8 + x.
	 */
	int[] inked() {
		return java.util.stream.IntStream.range(0, 64).filter(i -> owner.pixels[i] == 0x123456).toArray();
	}

	@Test
	void glyphWidthsComeFromTheRedMarkers() {
		font();
		assertEquals(2, font.glyphCount);
		assertEquals(2, font.glyphWidths[0]);
		assertEquals(3, font.glyphWidths[1]);
	}

	@Test
	void textPlacesGlyphsInARowAndInksOnlyBlackWithDepth() {
		font().drawText(owner.canvas, " !!", 0, 0, true);
		assertArrayEquals(new int[] { 10, 13, 19, 22 }, inked());
		assertEquals(0, owner.canvas.zbuffer[10]);
		assertEquals(1, owner.canvas.zbuffer[11]);
	}

	@Test
	void wrappedTextBreaksAtNewlineAndPastTheWidth() {
		font().drawTextWrapped(owner.canvas, "!\n!", 0, 0, -1, false);
		assertArrayEquals(new int[] { 8, 17, 32, 41 }, inked());
		assertEquals(1, owner.canvas.zbuffer[8]);
		Arrays.fill(owner.pixels, 0);
		font.drawTextWrapped(owner.canvas, "!!!", 0, 0, 3, false);
		assertArrayEquals(new int[] { 8, 11, 17, 20, 32, 41 }, inked());
	}
}
