/**
 * A word placed on the letter grid, drawn as a box and hit-tested against the mouse in screen
 * space; drawWord records the projected position that drawLabel later uses to place the label.
 */
class WordPoint {
	float x, y, z, weight, size;
	int screenX, screenY;
	boolean hovered;
	WordInfo info;

	final base26oop owner;

	void drawWord(float alpha) {

		owner.pushMatrix();
		// Shifting by 13 centres letter indices 0 to 25 on the origin.
		owner.translate(x - 13, y, z - 13);

		screenX = (int) owner.screenX(0, 0, 0);
		screenY = (int) owner.screenY(0, 0, 0);
		hovered = (owner.abs(owner.mouseX - screenX) + owner.abs(owner.mouseY - screenY) < owner.hitRadius);
		if (hovered) {

			// If another word is already hovered this frame, this one takes over only when its
			// screenZ is smaller.
			if (owner.hoveredWord != null)
				hovered = (owner.screenZ(x, y, z) < owner.screenZ(owner.hoveredWord.x, owner.hoveredWord.y,
						owner.hoveredWord.z));

			if (hovered) {

				// A stem runs from the box to height 0, with a half-unit square at its foot.
				owner.stroke(0);
				owner.beginShape(32);
				owner.vertex(0, 0, 0);
				owner.vertex(0, -y, 0);
				owner.endShape();
				owner.beginShape(33);
				owner.vertex(-0.25f, -y, -0.25f);
				owner.vertex(0.25f, -y, -0.25f);
				owner.vertex(0.25f, -y, 0.25f);
				owner.vertex(-0.25f, -y, 0.25f);
				owner.vertex(-0.25f, -y, -0.25f);
				owner.endShape();

				owner.noStroke();

				owner.fill(0);

				alpha *= 2;

				owner.hoveredWord = this;
			}
		}

		if (!hovered) {
			int color = WordStyles.colors[info.styleIndex];
			owner.fill((color >> 16), (color >> 8) & 0xff, (color) & 0xff);
		}

		owner.box(alpha);
		owner.popMatrix();
	}

	void drawLabel() {
		owner.noStroke();
		owner.fill(255);
		owner.rect(screenX, screenY - 16, owner.width, screenY);
		owner.rect(0, screenY, owner.width, screenY + 1);
		owner.rect(0, screenY, 16, screenY + 16);

		owner.harmonyFont.setColor(0x000000);
		owner.harmonyFont.drawText(owner.canvas, info.category, screenX + 10, screenY - 12, true);
		owner.harmonyFont.drawText(owner.canvas, info.category, screenX + 11, screenY - 12, true);
		owner.harmonyFont.drawText(owner.canvas, "> " + WordStyles.styleNames[info.styleIndex],
				screenX + 45, screenY - 12, true);
		// A lowercase letter minus 64 lands on the uppercase glyph: 'a' (97) - 64 = 33 = 'A' - 32.
		owner.harmonyFont.drawGlyph(owner.canvas, info.word.charAt(3) - 64, 4, screenY + 3, true);

	}

	WordPoint(base26oop o, float x, float y, float z, String s) {
		owner = o;

		this.x = x;
		this.y = y;
		this.z = z;
		weight = 0;
		info = new WordInfo(owner, s);
	}
}
