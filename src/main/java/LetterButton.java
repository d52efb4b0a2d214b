/**
 * Paints a shaded box with a 4-pixel white border and draws a window of its image inside, centred
 * when the image is smaller; setSrcY scrolls that window vertically through the image.
 */
class LetterButton extends Control {

	ImageBuffer image;
	int width, height, shade, blendMode, srcY, srcX, srcW, srcH, dstX, dstY;
	final base26oop owner;

	void paint() {
		owner.noStroke();
		owner.fill(shade);
		owner.rect(left, top, right, bottom);
		owner.fill(255);
		owner.rect(left, top - 4, right, top);
		owner.rect(left - 4, top, left, bottom + 4);
		owner.rect(right, top, right + 4, bottom + 4);
		owner.rect(left, bottom, right, bottom + 4);
		owner.drawImage(image, srcX, srcY, srcX + srcW, srcY + srcH, dstX, dstY, dstX + srcW, dstY + srcH,
				blendMode);
	}

	void setSrcY(int y) {
		srcY = y;

	}

	LetterButton(base26oop o, String name, ImageBuffer image, int x, int y, int w, int h, int c,
			int blendMode) {
		super(o);
		owner = o;

		this.name = name;
		this.image = image;
		left = x;
		top = y;
		width = w;
		height = h;
		right = left + width;
		bottom = top + height;
		shade = c;
		this.blendMode = blendMode;

		// A 40-pixel-wide image in a 60-pixel button gives srcW 40 and dstX left + 10; larger
		// images are cropped to the button.
		srcW = owner.min(this.image.width, width);
		srcH = owner.min(this.image.height, height);
		dstX = left + ((this.image.width < width) ? (width - this.image.width) / 2 : 0);
		dstY = top + ((this.image.height < height) ? (height - this.image.height) / 2 : 0);

	}

}
