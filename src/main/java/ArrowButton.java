/**
 * Draws a triangle pointing right for a positive direction and left otherwise, brighter while
 * hovered, and steps a value by its direction within [minValue, maxValue]; with direction -1, min
 * 0 and max 25, stepping 0 stays 0 and stepping 5 gives 4.
 */
class ArrowButton extends Control {

	float direction, minValue, maxValue;

	final base26oop owner;

	void paint() {

		owner.fill(hovered ? 255 : 153);
		owner.noStroke();
		owner.beginShape(64);

		if (direction > 0) {
			owner.vertex(left, top);
			owner.vertex(right, (top + bottom) * 0.5f);
			owner.vertex(left, bottom);
		} else {
			owner.vertex(right, top);
			owner.vertex(left, (top + bottom) * 0.5f);
			owner.vertex(right, bottom);
		}
		owner.endShape();
	}

	float stepValue(float value) {
		return owner.max(minValue, owner.min(maxValue, value + direction));
	}

	ArrowButton(base26oop o, String name, float direction, float min, float max, int x, int y,
			int x2, int y2) {
		super(o);
		owner = o;

		this.name = name;
		this.direction = direction;
		minValue = min;
		maxValue = max;
		left = x;
		top = y;
		right = x2;
		bottom = y2;
		enabled = true;
	}

}
