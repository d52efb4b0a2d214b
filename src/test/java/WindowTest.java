/*
 * Drives a whole base26oop and checks what the user controls: the chosen initial, hovering, drag
 * and setting bounds, toggles, easing, group blending and the wrapping blur.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the window as the host does: buildUi once, then mouse positions, keys, handler calls and
 * frames.
 */
class WindowTest {
	base26oop app;

	@BeforeEach
	void start() {
		app = new base26oop();
		app.buildUi();
		app.renderFrame();
	}

	/**
	 * 37 and 39 are the left and right arrow key codes, sent as chars the way the host sends them.
	 */
	void press(int key) {
		app.key = (char) key;
		app.keyPressed();
	}

	/**
	 * A release over a control's top-left corner counts as a click on it.
	 */
	void click(String name) {
		Control button = app.controls.findControl(name);
		app.mouseX = button.left;
		app.mouseY = button.top;
		app.endDrag();
	}

	/**
	 * A word counts when its styleIndex shares a bit with filterMask.
	 */
	int countShown(int initial) {
		int n = 0;
		for (int i = 0; i < app.letterScroll.wordCounts[initial]; i++)
			if ((app.letterScroll.wordsByLetter[initial][i].info.styleIndex & app.filterMask) > 0)
				n++;
		return n;
	}

	@Test
	void startDrawsTheWordsOfA() {
		for (int i = 0; i < 30; i++)
			app.renderFrame();
		assertTrue(app.letterScroll.wordCounts[0] > 0);
		assertEquals(app.letterScroll.wordCounts[0], app.contours.pointCount);
		assertTrue(app.contours.vertexCount > 0);
		assertFalse(Arrays.equals(app.pixels, app.background.pixels));
	}

	@Test
	void lettersArrowsAndButtonsChooseTheInitial() {
		press('d');
		press(',');
		press(37);
		// 'd' selects 3, and ',' and 37 each step back once, giving 1.
		assertEquals(1, app.letterScroll.position);
		press('.');
		press(39);
		assertEquals(3, app.letterScroll.position);
		press('A');
		press('<');
		assertEquals(0, app.letterScroll.position);
		press('z');
		press('>');
		click("prevIni");
		// '<' and '>' stop at 0 and 25; prevIni then takes 25 to 24, and two nextIni clicks reach
		// only 25.
		assertEquals(24, app.letterScroll.position);
		click("nextIni");
		click("nextIni");
		assertEquals(25, app.letterScroll.position);
		for (int i = 0; i < 200 && app.letterScroll.easedPosition != 25; i++)
			app.renderFrame();
		assertEquals(25, app.letterScroll.easedPosition);
	}

	@Test
	void hoveringAWordSelectsItAndPausesTheOrbit() {
		WordPoint[] words = app.letterScroll.wordsByLetter[0];
		WordPoint alone = null;
		for (int i = 0; i < app.letterScroll.wordCounts[0] && alone == null; i++) {
			alone = words[i];
			// Looks for a word with no other word within 24 px, as the sum of x and y gaps, so
			// that only this word is under the mouse.
			for (int j = 0; j < app.letterScroll.wordCounts[0]; j++)
				if (j != i && Math.abs(words[i].screenX - words[j].screenX)
						+ Math.abs(words[i].screenY - words[j].screenY) < 24)
					alone = null;
		}
		app.mouseX = alone.screenX;
		app.mouseY = alone.screenY;
		app.renderFrame();
		assertSame(alone, app.hoveredWord);
		float phase = app.phase;
		app.renderFrame();
		assertEquals(phase, app.phase);
	}

	@Test
	void draggingTurnsPitchWithinBoundsAndYaw() {
		app.mouseX = 480;
		app.mouseY = 590;
		app.startDrag();
		app.mouseX = 380;
		app.mouseY = 490;
		for (int i = 0; i < 30; i++)
			app.renderFrame();
		// 100 px above the press, pitchBase stops at 3.5; 100 px below it, pitchBase stops at 2.2.
		assertEquals(3.5f, app.pitchBase);
		assertTrue(app.yawBase > 0);
		app.mouseY = 690;
		for (int i = 0; i < 30; i++)
			app.renderFrame();
		app.endDrag();
		assertEquals(2.2f, app.pitchBase);
		assertFalse(app.dragging);
	}

	@Test
	void autoRotationTogglesWithoutAJump() {
		float pitch = app.pitch;
		click("autoR");
		assertFalse(app.autoRotate);
		app.renderFrame();
		// Turning auto-rotation off keeps pitch where it was on the next frame.
		assertEquals(pitch, app.pitch);
		press(' ');
		assertTrue(app.autoRotate);
	}

	@Test
	void helpOpensAndClosesByClickOrKey() {
		click("help");
		app.renderFrame();
		assertTrue(app.usageShown);
		// The mouse still rests on the help button, yet this release closes the help.
		app.endDrag();
		assertFalse(app.helpVisible);
		press('?');
		app.renderFrame();
		assertTrue(app.usageShown);
		press('9');
		assertFalse(app.helpVisible);
	}

	@Test
	void filtersPickWhichWordsCount() {
		click("filter1");
		// filter1 clears bit 2 of the starting 15; '2' then sets the mask to 2 alone and deselects
		// the first toggle.
		assertEquals(13, app.filterMask);
		app.renderFrame();
		assertEquals(countShown(0), app.contours.pointCount);
		assertTrue(app.contours.pointCount < app.letterScroll.wordCounts[0]);
		press('2');
		assertEquals(2, app.filterMask);
		assertFalse(app.filterToggles[0].selected);
		app.renderFrame();
		assertEquals(countShown(0), app.contours.pointCount);
		press('0');
		assertEquals(15, app.filterMask);
		press('9');
		assertEquals(15, app.filterMask);
	}

	@Test
	void sliceSpacingStaysWithinBounds() {
		click("resMinus");
		assertEquals(0.8f, app.sliceSpacing, 1e-5f);
		click("resPlus");
		press('=');
		assertEquals(0.6f, app.sliceSpacing, 1e-5f);
		for (int i = 0; i < 12; i++)
			press('_');
		// Twelve '_' presses stop at 2, and '+' takes 0.15 off.
		assertEquals(2, app.sliceSpacing);
		press('+');
		assertEquals(1.85f, app.sliceSpacing, 1e-5f);
	}

	@Test
	void contourLevelStaysWithinBounds() {
		click("isoMinus");
		assertEquals(1.2f, app.levelExponent, 1e-5f);
		click("isoPlus");
		for (int i = 0; i < 8; i++)
			press(']');
		assertEquals(1.5f, app.levelExponent);
		for (int i = 0; i < 20; i++)
			press('[');
		assertEquals(0.75f, app.levelExponent);
	}

	@Test
	void levelAndScrollCloseAFractionAndSnapNearTheTarget() {
		app.contours.totalWeight = 10000;
		app.contours.pointCount = 0;
		app.isoLevel = 0;
		app.letterScroll.easedPosition = 0;
		app.letterScroll.moveTo(4);
		app.isoLevel = 0;
		assertTrue(app.animateLevel());
		// With these weights the level heads for 100; one step closes 45 of it, and the scroll
		// covers a fifth of the way to 4.
		assertEquals(45, app.isoLevel, 1e-4f);
		assertEquals(0.8f, app.letterScroll.easedPosition, 1e-5f);
		app.isoLevel = 99.6f;
		assertTrue(app.animateLevel());
		// Within 0.4 of 100, the level snaps to it and the scroll lands on 4; once both are there,
		// animateLevel returns false.
		assertEquals(100, app.isoLevel);
		assertEquals(4, app.letterScroll.easedPosition);
		assertFalse(app.animateLevel());
	}

	@Test
	void scrollBlendsTwoGroupsAndLeavesOutFaintOnes() {
		int[] counts = app.letterScroll.wordCounts;
		app.drawWordsAt(3.3f);
		// At 3.3, group 3 weighs 0.7 and group 4 weighs 0.3 of each word's size; at 3.05 group 4
		// is left out, and 25.5 wraps to group 0.
		assertEquals(counts[3] + counts[4], app.contours.pointCount);
		WordPoint word = app.letterScroll.wordsByLetter[3][0];
		assertEquals(0.7f * word.size, word.weight, 1e-3f);
		word = app.letterScroll.wordsByLetter[4][0];
		assertEquals(0.3f * word.size, word.weight, 1e-3f);
		app.drawWordsAt(3.05f);
		assertEquals(counts[3], app.contours.pointCount);
		app.drawWordsAt(25.5f);
		assertEquals(counts[25] + counts[0], app.contours.pointCount);
	}

	@Test
	void blurWrapsAtTheEdges() {
		app.size(4, 4);
		app.pixels[0] = 250;
		app.blurPixels(0);
		// 250 at the corner becomes 50, a fifth; pixels 3 and 12, across the left and top edges,
		// get a fifth of that 50 rather than of 250.
		assertEquals(50, app.pixels[0]);
		assertEquals(10, app.pixels[3]);
		assertEquals(10, app.pixels[12]);
	}
}
