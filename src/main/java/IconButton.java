/**
 * Draws one frame of an icon strip, taking the top row normally and the row below it while
 * hovered, each with its own blend mode.
 */
class IconButton extends Control {

	ImageBuffer icon;
	int frameX, frameWidth, frameHeight, blendMode, hoverBlendMode;

	final base26oop owner;

	void paint() {
		if (hovered)
			owner.drawImage(icon, frameX, frameHeight, frameX + frameWidth, 2 * frameHeight, left, top,
					right, bottom, hoverBlendMode);
		else
			owner.drawImage(icon, frameX, 0, frameX + frameWidth, frameHeight, left, top, right, bottom,
					blendMode);
	}

	IconButton(base26oop o, String name, ImageBuffer icon, int frame, int w, int h, int x, int y,
			int mode, int hoverMode) {
		super(o);
		owner = o;

		this.icon = icon;
		this.name = name;
		frameWidth = w;
		frameHeight = h;
		// Frame 2 of 16-pixel frames starts at x 32.
		frameX = frame * frameWidth;
		left = x;
		top = y;
		right = left + frameWidth;
		bottom = top + frameHeight;
		blendMode = mode;
		hoverBlendMode = hoverMode;
		enabled = true;
	}

}
