/*
 * Runs the whole visualisation: buildUi creates the controls, fonts, word data and contour map,
 * and renderFrame drives every frame after that. A frame applies dragging and auto-rotation, eases
 * the scroll position and iso level, and when dirty or needsRedraw is set redraws background, word
 * boxes, axis letters, contours, hover label and controls. dirty also re-marches the contours from
 * the points drawWordsAt handed to setPoints earlier in the same frame, while needsRedraw alone
 * replays the stored lines. Input handlers only change fields and these flags; drawing waits for
 * the next renderFrame.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.PixelGrabber;

public class base26oop extends RenderApplet {
	WordGrid letterScroll;
	ContourMap contours;
	ControlPanel controls;
	FilterToggle[] filterToggles;
	BitmapFont harmonyFont, leaderFont;
	WordPoint hoveredWord;
	ImageBuffer background;
	/**
	 * dirty forces a new contour march on the next drawn frame, while needsRedraw only repaints;
	 * helpVisible asks for the help screen and usageShown records that it has been drawn.
	 */
	boolean needsRedraw = true, dirty = true, dragging = false, autoRotate = true, helpVisible = false,
			usageShown = false;
	float sliceSpacing = 0.65f, isoLevel = 25, levelExponent = 1.25f;
	float baseWeight = 150, weightScale = 200;
	/**
	 * pitchBase and yawBase hold the user's orientation; pitch and yaw are rebuilt from them each
	 * frame, plus the auto-rotate orbit.
	 */
	float pitchBase = 2.88f, yawBase = -0.64f, pitch, yaw;
	float phase = 0, orbitRadius = 0.1f;
	float centerX = 240, centerY = 396, dragStartX, dragStartY;
	int filterMask = 15;
	float hitRadius = 10;
	String[] usageLines;

	void buildUi() {

		size(500, 600);
		setRenderMode(1);

		background = loadImage("bg.jpg");

		Control[] buttons = new Control[13];

		buttons[0] = new LetterButton(this, "initial", loadImage("alphabet2.gif"),
				220, 0, 60, 60, 0xd8, 2);

		ImageBuffer icons = loadImage("icons.gif");

		// Arguments are frame index, a 16 by 16 frame, x, y 22 and blend modes 4 and 2; the minus
		// buttons share frame 2 and the plus buttons frame 3.
		buttons[1] = new IconButton(this, "help", icons, 0, 16, 16, 20, 0x16, 4, 2);
		buttons[2] = new IconButton(this, "autoR", icons, 1, 16, 16, 40, 0x16, 4, 2);
		buttons[3] = new IconButton(this, "resMinus", icons, 2, 16, 16, 440, 0x16, 4, 2);
		buttons[4] = new IconButton(this, "resPlus", icons, 3, 16, 16, 460, 0x16, 4, 2);
		buttons[5] = new IconButton(this, "isoMinus", icons, 2, 16, 16, 380, 0x16, 4, 2);
		buttons[6] = new IconButton(this, "isoPlus", icons, 3, 16, 16, 400, 0x16, 4, 2);

		buttons[7] = new ArrowButton(this, "nextIni", 1, 0, 25, 300, 20, 310, 40);
		buttons[8] = new ArrowButton(this, "prevIni", -1, 0, 25, 190, 20, 200, 40);

		filterToggles = new FilterToggle[4];
		buttons[9] = filterToggles[0] = new FilterToggle(this, "filter0", filterMask, 0, 228, 570, 8, 8);
		buttons[10] = filterToggles[1] = new FilterToggle(this, "filter1", filterMask, 1, 240, 570, 8, 8);
		buttons[11] = filterToggles[2] = new FilterToggle(this, "filter2", filterMask, 2, 252, 570, 8, 8);
		buttons[12] = filterToggles[3] = new FilterToggle(this, "filter3", filterMask, 3, 264, 570, 8, 8);

		controls = new ControlPanel(this, buttons);

		harmonyFont = new BitmapFont(this, "fffharmony.gif");
		leaderFont = new BitmapFont(this, "fffleader_caps2.gif");

		letterScroll = new WordGrid(this);

		contours = new ContourMap(this);
	}

	void renderFrame() {
		if (stopped)
			return;

		// Help mode draws the usage screen once, then leaves the frame untouched until help is
		// closed.
		if (helpVisible) {
			if (!usageShown)
				showUsage();
			return;
		}

		if (dragging) {
			// Vertical drag changes pitch and horizontal drag changes yaw. The offset from the drag
			// start is added every frame, so holding the mouse still keeps turning at that speed.
			// Pitch stays within [2.2, 3.5].
			pitchBase = min(max(pitchBase + (dragStartY - mouseY) * 0.0007f, 2.2f), 3.5f);
			yawBase += (dragStartX - mouseX) * 0.0007f;
			needsRedraw = true;
		}

		yaw = yawBase;
		pitch = pitchBase;

		if (autoRotate) {
			pitch += orbitRadius * cos(phase);
			yaw += orbitRadius * sin(phase);
			// The orbit phase stops advancing while the previous frame left a word hovered.
			phase += hoveredWord != null ? 0 : 0.02f;
			needsRedraw = true;
		}

		// When dirty is already set, the || skips animateLevel, so easing waits one frame.
		dirty = dirty || animateLevel();

		if (dirty || needsRedraw) {
			background(background);

			pushMatrix();
			translate(centerX, centerY, 0);
			rotateX(pitch);
			rotateY(yaw);
			scale(11.0f);

			// Cleared so drawWord can choose this frame's hovered word afresh; drawWordGrid and
			// the label then read it.
			hoveredWord = null;

			drawWordsAt(letterScroll.easedPosition);

			drawWordGrid();

			if (dirty) {
				// march drops its point list afterwards, so each march needs a fresh setPoints.
				contours.march(sliceSpacing, isoLevel);
				dirty = false;
			} else {
				// Replays the vertices stored by the last march.
				contours.drawLines();
			}

			popMatrix();

			if (hoveredWord != null)
				hoveredWord.drawLabel();

			((LetterButton) controls.findControl("initial"))
					.setSrcY((int) (letterScroll.easedPosition * 60));

			controls.paintAll();

			needsRedraw = false;
		}
	}

	/**
	 * Eases two values together and returns true while either still moves: easedPosition
	 * approaches position by stepRate, and isoLevel closes 45% of its gap; once the level gap is
	 * within 0.49, both snap to their targets.
	 */
	boolean animateLevel() {
		// The target rises with total weight and point count. For example, sum 10000 and 50 points
		// at levelExponent 1.25 give 100 + 132.9 = 232.9.
		float targetLevel = sqrt(contours.totalWeight) + pow(contours.pointCount, levelExponent);

		if (isoLevel == targetLevel && !(abs(letterScroll.position - letterScroll.easedPosition) > 0.01f)) {
			return false;
		} else {
			letterScroll.easedPosition += (letterScroll.position - letterScroll.easedPosition)
					* letterScroll.stepRate;

			if (abs(targetLevel - isoLevel) > 0.49f) {
				// Level 25 with target 232.9 moves by about 93.6, to about 118.6, in one call.
				isoLevel += (targetLevel - isoLevel) * 0.45f;
			} else {
				letterScroll.easedPosition = letterScroll.position;
				isoLevel = targetLevel;
			}

			return true;
		}
	}

	/**
	 * Labels the two floor axes: the first loop runs along z, the third letter of each word, and
	 * the second along x, the second letter; the hovered word's letters move out by 2 and their
	 * lines darken.
	 */
	void drawWordGrid() {
		harmonyFont.setColor(0x777777);
		leaderFont.setColor(0x777777);
		int c = 'A';
		for (int a = -13; a < 13; a++) {
			int b = -14;
			stroke(0.0f, 20.0f);
			if (hoveredWord != null) {
				// charAt(2) - 32 turns the lowercase letter into the uppercase code held in c.
				if (hoveredWord.info.word.charAt(2) - 32 == c) {
					b -= 2;
					// leaderFont is indexed from 0 at 'A'; harmonyFont takes c itself, which
					// drawText would use for character c + 32, the lowercase letter.
					leaderFont.drawGlyph(canvas, c - 65, (int) screenX(b, 1, a), (int) screenY(b, 1, a), false);
					stroke(0.0f, 80.0f);
				} else
					harmonyFont.drawGlyph(canvas, c, (int) screenX(b, 1, a), (int) screenY(b, 1, a), false);
			} else
				harmonyFont.drawGlyph(canvas, c, (int) screenX(b, 1, a), (int) screenY(b, 1, a), false);
			c++;

			beginShape(32);
			vertex(b + 1, 0, a);
			vertex(12, 0, a);
			endShape();
		}

		harmonyFont.setColor(0x444444);
		leaderFont.setColor(0x444444);
		c = 'A';
		for (int a = -13; a < 13; a++) {
			int b = -14;
			stroke(0.0f, 20.0f);
			if (hoveredWord != null) {
				if (hoveredWord.info.word.charAt(1) - 32 == c) {
					b -= 2;
					leaderFont.drawGlyph(canvas, c - 65, (int) screenX(a, 1, b), (int) screenY(a, 1, b), false);
					stroke(0.0f, 80.0f);
				} else
					harmonyFont.drawGlyph(canvas, c, (int) screenX(a, 1, b), (int) screenY(a, 1, b), false);
			} else
				harmonyFont.drawGlyph(canvas, c, (int) screenX(a, 1, b), (int) screenY(a, 1, b), false);
			c++;

			beginShape(32);
			vertex(a, 0, b + 1);
			vertex(a, 0, 12);
			endShape();
		}
	}

	/**
	 * position is the fractional scroll position. It blends the group for initial i with the next
	 * group, wrapping 25 to 0. At position 3.3 the groups are 3 and 4 with factors 0.7 and 0.3, and
	 * fades 0.231 and 0.099. A group whose factor is 0.1 or less is skipped.
	 */
	void drawWordsAt(float position) {
		int i = (int) position;
		int j = (i + 1) % 26;
		float factor2 = position - i;
		float factor1 = 1 - factor2;
		float fade = factor1 * 0.33f;

		WordPoint[] points1 = letterScroll.wordsByLetter[i];
		int count1 = 0;
		if (factor1 > 0.1f)
			count1 = letterScroll.wordCounts[i];

		WordPoint[] points2 = null;
		int count2 = 0;
		if (factor2 > 0.1f)
			count2 = letterScroll.wordCounts[j];

		// Sized for the full counts; the filter can leave it partly filled, so k is the count
		// passed on.
		WordPoint[] buffer = new WordPoint[count1 + count2];
		int k = 0;
		float sumWeight = 0;

		if (factor1 > 0.1f) {
			for (int j2 = 0; j2 < letterScroll.wordCounts[i]; j2++) {
				// A word is kept when its style shares a bit with filterMask, so style 0 never
				// shows.
				if ((points1[j2].info.styleIndex & filterMask) > 0) {
					// weight feeds both the density field and the level target.
					float weight = factor1 * points1[j2].size;
					points1[j2].weight = weight;
					points1[j2].drawWord(fade);
					buffer[k++] = points1[j2];
					sumWeight += weight;
				}
			}
		}

		if (factor2 > 0.1f) {
			fade = factor2 * 0.33f;
			points2 = letterScroll.wordsByLetter[j];
			for (int j2 = 0; j2 < letterScroll.wordCounts[j]; j2++) {
				if ((points2[j2].info.styleIndex & filterMask) > 0) {
					float weight = factor2 * points2[j2].size;
					points2[j2].weight = weight;
					points2[j2].drawWord(fade);
					buffer[k++] = points2[j2];
					sumWeight += weight;
				}
			}
		}

		// The summed weight feeds animateLevel's target.
		contours.setPoints(buffer, k, sumWeight);

		harmonyFont.setColor(0xffffff);
		harmonyFont.drawText(canvas, "words: " + formatNumber(contours.pointCount, 3), 223, 70, true);
	}

	/**
	 * resMinus raises the slice spacing, so fewer slices are drawn. isoMinus lowers the level
	 * exponent and with it the level.
	 */
	void onControlClicked(Control btn) {
		// Names are compared by reference; every name involved is a string literal, and equal
		// literals are the same object.
		if (btn.name == "prevIni") {
			letterScroll.moveTo(((ArrowButton) btn).stepValue(letterScroll.position));
		} else if (btn.name == "nextIni") {
			letterScroll.moveTo(((ArrowButton) btn).stepValue(letterScroll.position));
		} else if (btn.name == "help") {
			// With the usage screen up, a help click closes it; otherwise it requests the screen
			// for the next frame.
			if (usageShown) {
				usageShown = false;
				helpVisible = false;
			} else {
				helpVisible = true;
				usageShown = false;
			}
		} else if (btn.name == "autoR") {
			toggleAutoRotate();
		} else if (btn.name == "resMinus") {
			adjustSpacing(0.15f);
		} else if (btn.name == "resPlus") {
			adjustSpacing(-0.15f);
		} else if (btn.name == "isoMinus") {
			adjustExponent(-0.05f);
		} else if (btn.name == "isoPlus") {
			adjustExponent(0.05f);
		} else if (btn.name.indexOf("filter") != -1) {
			filterMask = ((FilterToggle) btn).applyMask(filterMask);
			dirty = true;
			needsRedraw = true;
		}
	}

	/**
	 * Spacing stays within [0.6, 2]: from 0.65, -0.15 gives 0.5, clamped to 0.6, and +0.15 gives
	 * 0.8.
	 */
	void adjustSpacing(float delta) {
		sliceSpacing = max(min(sliceSpacing + delta, 2), 0.6f);
		dirty = true;
		needsRedraw = true;
	}

	/**
	 * The exponent stays within [0.75, 1.5]; from 1.25 one step gives 1.3 or 1.2, and the level
	 * target in animateLevel follows it.
	 */
	void adjustExponent(float delta) {
		levelExponent = max(min(levelExponent + delta, 1.5f), 0.75f);
		dirty = true;
		needsRedraw = true;
	}

	/**
	 * Stopping keeps the current orbit offset in the base angles; starting subtracts the offset at
	 * the current phase, so the next frame's angles equal the current base and the view does not
	 * jump.
	 */
	void toggleAutoRotate() {
		autoRotate = !autoRotate;
		if (!autoRotate) {
			yawBase = yaw;
			pitchBase = pitch;
		} else {
			pitchBase -= orbitRadius * cos(phase);
			yawBase -= orbitRadius * sin(phase);
		}
	}

	void clearSelection() {
		controls.activateHovered(false);
		needsRedraw = true;
	}

	/**
	 * No drag starts while a word is under the cursor.
	 */
	void startDrag() {
		if (hoveredWord == null) {
			dragStartX = mouseX;
			dragStartY = mouseY;
			dragging = true;
		}
	}

	/**
	 * Mouse release acts as the click: it closes help, then dispatches the hovered control unless
	 * a word is hovered.
	 */
	void endDrag() {
		if (helpVisible) {
			helpVisible = false;
			needsRedraw = true;
		}
		if (hoveredWord == null) {
			controls.activateHovered(true);
		}
		usageShown = false;
		dragging = false;
	}

	void keyPressed() {
		if (key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_ALT)
			return;

		// '?' or '/' opens the help screen unless it is already shown
		if ((key == 63 || key == 47) && !usageShown) {
			helpVisible = true;
			usageShown = false;
			return;
		}

		usageShown = false;
		helpVisible = false;

		if (key >= 97 && key <= 122 || key >= 65 && key <= 90) {
			// a letter key jumps to that initial
			letterScroll.moveTo((key | 0x20) - 97);
			dirty = true;
		} else if (key >= 49 && key <= 56) {
			// digits 1-8 select a filter combination
			filterMask = key - 48;
			for (int i = 0; i < 4; i++)
				filterToggles[i].setSelected((filterMask & 1 << i) > 0);
			dirty = true;
			needsRedraw = true;
		} else if (key == 57 || key == 48) {
			filterMask = 15;
			for (int i = 0; i < 4; i++)
				filterToggles[i].setSelected(true);
			dirty = true;
			needsRedraw = true;
		} else if (key == 44 || key == 60 || key == KeyEvent.VK_LEFT) {
			// Comma, '<' or the left arrow steps back one letter, stopping at 0.
			letterScroll.moveTo(max(letterScroll.position -= 1.0f, 0.0f));
		} else if (key == 46 || key == 62 || key == KeyEvent.VK_RIGHT) {
			// Period, '>' or the right arrow steps forward one letter, stopping at 25.
			letterScroll.moveTo(min(letterScroll.position += 1.0f, 25.0f));
		} else if (key == 61 || key == 43) {
			// '=' or '+' narrows the spacing, giving more slices; '-' or '_' widens it; '[' and
			// ']' step the exponent.
			adjustSpacing(-0.15f);
		} else if (key == 45 || key == 95) {
			adjustSpacing(0.15f);
		} else if (key == 91) {
			adjustExponent(-0.05f);
		} else if (key == 93) {
			adjustExponent(0.05f);
		} else if (key == 32) {
			toggleAutoRotate();
		}
	}

	/**
	 * Blurs the current frame, resets the depth buffer to its farthest value, then lays a
	 * translucent white panel from y 160 to 420 with the usage text; the first line is drawn
	 * twice, one pixel apart, and usage.txt is read only once.
	 */
	void showUsage() {

		blurPixels(3);

		for (int i = 0; i < pixels.length; i++)
			canvas.zbuffer[i] = Float.MAX_VALUE;

		fill(255.0f, 192.0f);
		noStroke();
		int y = 160;
		rect(0, y, width, y + 260);

		if (usageLines == null)
			usageLines = loadStrings("usage.txt");
		y += 20;
		harmonyFont.setColor(0x000000);
		harmonyFont.drawText(canvas, usageLines[0], 50, y, true);
		harmonyFont.drawText(canvas, usageLines[0], 51, y, true);
		y += 30;

		for (int a = 1; a < usageLines.length; a++) {
			harmonyFont.drawText(canvas, usageLines[a], 50, y, true);
			y += 20;
		}

		hoveredWord = null;
		usageShown = true;
	}

	// box blur over the pixel buffer, wrapping at the edges
	void blurPixels(int iterations) {
		int k, i, up, down, right, left, j, center, l, leftPixel, rightPixel, upPixel;
		// k runs to iterations inclusive, so 3 gives four passes.
		for (k = 0; k <= iterations; k++) {
			i = 0;
			int w = width - 1;
			int h = height - 1;
			for (j = 0; j < height; j++) {
				// The first row takes its upper neighbour from the last row, and the last row its
				// lower neighbour from the first.
				up = (j > 0) ? -width : h * width;
				down = (j == h) ? -h * width : width;
				for (l = 0; l < width; l++) {
					if (l > 0) {
						left = -1;
					} else {
						left = w;
					}
					if (l < w) {
						right = 1;
					} else {
						right = -w;
					}
					// Averaging happens in place, so the left and upper neighbours are already
					// blurred in this pass.
					center = pixels[i];
					leftPixel = pixels[i + left];
					rightPixel = pixels[i + right];
					upPixel = pixels[i + up];
					int downPixel = pixels[i + down];
					int r, g, b;
					r = (((leftPixel >> 16) & 0xFF) + ((rightPixel >> 16) & 0xFF)
							+ ((center >> 16) & 0xFF) + ((upPixel >> 16) & 0xFF)
							+ ((downPixel >> 16) & 0xFF)) / 5;
					g = (((leftPixel >> 8) & 0xFF) + ((rightPixel >> 8) & 0xFF)
							+ ((center >> 8) & 0xFF) + ((upPixel >> 8) & 0xFF)
							+ ((downPixel >> 8) & 0xFF)) / 5;
					b = ((leftPixel & 0xFF) + (rightPixel & 0xFF) + (center & 0xFF)
							+ (upPixel & 0xFF) + (downPixel & 0xFF)) / 5;
					// Each channel averages five pixels, red values 100, 200, 50, 0 and 150 giving
					// 100; the result carries no alpha byte.
					pixels[i++] = (r << 16) + (g << 8) + b;
				}
			}
		}
	}

	/**
	 * Decodes an image file through AWT into an ARGB int array, waiting for decoding and pixel
	 * grabbing to finish; an interrupted wait only prints its stack trace, and any other exception
	 * returns null.
	 */
	public ImageBuffer loadImage(String filename) {
		try {

			int[] buffer;
			int width, height;

			byte[] b = loadBytes(filename);
			reportLoaded(b.length);
			Image img = Toolkit.getDefaultToolkit().createImage(b);
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(img, 0);

			try {
				mt.waitForAll();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			width = img.getWidth(null);
			height = img.getHeight(null);
			buffer = new int[width * height];

			PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, buffer, 0, width);
			try {
				pg.grabPixels();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			ImageBuffer bmp = new ImageBuffer(buffer, width, height, 1);

			// A GIF with any pixel that is not fully opaque gets stride 2 in its ImageBuffer.
			if (filename.toLowerCase().endsWith(".gif")) {
				for (int i = 0; i < buffer.length; i++) {
					if ((buffer[i] & 0xff000000) != 0xff000000) {
						bmp.stride = 2;
						break;
					}
				}
			}

			return bmp;
		} catch (Exception e) {
			return null;
		}
	}

}
