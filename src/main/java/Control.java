/**
 * Base for clickable widgets: holds a name and an inclusive screen rectangle, and checkHover
 * refreshes hovered from the mouse only while enabled.
 */
abstract class Control {
	boolean hovered, enabled;
	String name;
	int left, top, right, bottom;

	final base26oop owner;

	boolean checkHover() {
		if (enabled) {
			boolean contained = false;
			if (owner.mouseX >= left && owner.mouseX <= right && owner.mouseY >= top && owner.mouseY <= bottom)
				contained = true;
			hovered = contained;
			return contained;
		}
		return false;
	}

	abstract void paint();

	Control(base26oop o) {
		owner = o;
	}
}
