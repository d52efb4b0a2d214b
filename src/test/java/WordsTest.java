/*
 * Checks how WordInfo splits a line, how WordGrid groups, sizes and places the four loaded words,
 * and how moveTo picks its easing rate.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WordsTest {
	base26oop owner = new base26oop() {
		String[] loadStrings(String name) {
			return new String[] { "abcd,2", "abce,2", "bbcd,4", "axyz,1" };
		}
	};

	@Test
	void infoReadsEachLineForm() {
		WordInfo info = new WordInfo(owner, "abet");
		assertEquals("abet", info.category);
		assertEquals(0, info.styleIndex);
		// A number in the second field becomes the style and other text becomes the category; with
		// no category, the word is used as the category.
		info = new WordInfo(owner, "abet,4");
		assertEquals("abet", info.category);
		assertEquals(4, info.styleIndex);
		info = new WordInfo(owner, "abet,verbs");
		assertEquals("verbs", info.category);
		assertEquals(0, info.styleIndex);
		info = new WordInfo(owner, "abet,verbs,5");
		assertEquals("abet", info.word);
		assertEquals("verbs", info.category);
		assertEquals(5, info.styleIndex);
	}

	@Test
	void gridGroupsByInitialAndSizesBySharedEndings() {
		WordGrid grid = new WordGrid(owner);
		// Of the a-words, only axyz is an entry of group 0; bbcd is the one entry of group 1, and
		// group 2 stays empty.
		assertEquals(1, grid.wordCounts[0]);
		assertEquals("axyz", grid.wordsByLetter[0][0].info.word);
		assertEquals(1, grid.wordCounts[1]);
		assertEquals(0, grid.wordCounts[2]);
		assertEquals(550, grid.wordsByLetter[1][0].size);
		assertEquals(350, grid.wordsByLetter[0][0].size);
		WordPoint point = grid.wordsByLetter[1][0];
		assertEquals(1, point.x);
		assertEquals(3, point.y);
		assertEquals(2, point.z);
	}

	@Test
	void longerJumpsEaseMoreSlowly() {
		WordGrid grid = new WordGrid(owner);
		grid.easedPosition = 0;
		grid.moveTo(1);
		// From 0, a jump of 1 eases at 0.5 and a jump of 9 eases at 0.2.
		assertEquals(0.5f, grid.stepRate);
		grid.moveTo(9);
		assertEquals(0.2f, grid.stepRate);
		assertEquals(9, grid.position);
	}
}
