/**
 * Holds a fixed array of controls, paints them in order and, on a click, forwards the last hovered
 * control to the owner's onControlClicked.
 */
class ControlPanel {
	Control[] items;
	int count;
	final base26oop owner;

	/**
	 * Names match by reference, which works here because every name is a string literal.
	 */
	Control findControl(String name) {
		for (int i = 0; i < count; i++)
			if (items[i].name == name)
				return items[i];
		return null;
	}

	void activateHovered(boolean doClick) {
		Control clicked = null;
		for (int i = 0; i < count; i++)
			if (items[i].checkHover() && doClick)
				clicked = items[i];
		if (clicked != null)
			owner.onControlClicked(clicked);
	}

	void paintAll() {
		for (int i = 0; i < count; i++)
			items[i].paint();
	}

	ControlPanel(base26oop o, Control[] items) {
		owner = o;
		this.items = items;
		count = items.length;
	}
}
