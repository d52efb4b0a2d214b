/*
 * Tests one control of each kind against a base26oop that records the name of the control it is
 * told was clicked.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ControlsTest {
	String clicked;
	base26oop owner = new base26oop() {
		void onControlClicked(Control control) {
			clicked = control.name;
		}
	};

	@Test
	void aFilterToggleFlipsOnlyItsOwnBit() {
		FilterToggle toggle = new FilterToggle(owner, "filter2", 15, 2, 0, 0, 8, 8);
		// Only bit 4 flips: 15 loses it to give 11, and 3 gains it to give 7.
		assertEquals(11, toggle.applyMask(15));
		assertEquals(7, toggle.applyMask(3));
	}

	@Test
	void anArrowStepsWithinItsBounds() {
		ArrowButton next = new ArrowButton(owner, "nextIni", 1, 0, 25, 0, 0, 10, 10);
		// The arrow steps by its direction but stays within 0..25, so 25 stays 25 and the -1 arrow
		// stops at 0.
		assertEquals(4, next.stepValue(3));
		assertEquals(25, next.stepValue(25));
		assertEquals(0, new ArrowButton(owner, "prevIni", -1, 0, 25, 0, 0, 10, 10).stepValue(0));
	}

	@Test
	void thePanelClicksOnlyWhenAskedAndTheLastHoveredControl() {
		ControlPanel panel = new ControlPanel(owner, new Control[] {
				new ArrowButton(owner, "first", 1, 0, 25, 0, 0, 10, 10),
				new ArrowButton(owner, "second", 1, 0, 25, 5, 5, 15, 15),
				new ArrowButton(owner, "third", 1, 0, 25, 20, 20, 30, 30) });
		owner.mouseX = owner.mouseY = 7;
		// (7, 7) lies inside the first and second rectangles; false only marks hovering, while
		// true clicks the later one.
		panel.activateHovered(false);
		assertNull(clicked);
		assertTrue(panel.items[0].hovered);
		panel.activateHovered(true);
		assertEquals("second", clicked);
	}
}
