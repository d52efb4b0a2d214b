/**
 * Shows one style-filter bit as two stacked boxes, the style color filling the upper box when
 * selected and the lower one otherwise; applyMask flips the selection and writes it into the given
 * mask.
 */
class FilterToggle extends Control {

	int filterIndex, bitMask, clearMask, dividerY;
	boolean selected;

	final base26oop owner;

	void paint() {
		owner.stroke(hovered ? 255 : 153);
		owner.fill(192);
		owner.rect(left, top, right, dividerY);
		owner.rect(left, dividerY + 2, right, bottom);
		owner.noStroke();
		owner.fill((WordStyles.colors[bitMask] >> 16) & 0xff,
				(WordStyles.colors[bitMask] >> 8) & 0xff, (WordStyles.colors[bitMask]) & 0xff);
		if (selected)
			owner.rect(left + 2, top + 2, right - 1, dividerY - 1);
		else
			owner.rect(left + 2, dividerY + 4, right - 1, bottom - 1);
	}

	int applyMask(int mask) {
		selected = !selected;
		// With mask 15 and index 2, bitMask is 4 and a selected toggle turns off, returning 11.
		return (mask & clearMask) | (selected ? bitMask : 0);
	}

	void setSelected(boolean b) {
		selected = b;
	}

	FilterToggle(base26oop o, String name, int mask, int index, int x, int y, int w, int h) {
		super(o);
		owner = o;

		this.name = name;
		left = x;
		top = y;
		right = left + w;
		dividerY = top + h;
		bottom = top + 2 * h + 2;
		filterIndex = index;
		bitMask = 1 << filterIndex;
		clearMask = 0xFFFFFFFF ^ bitMask;
		selected = (mask & bitMask) != 0;
		enabled = true;
	}

}
