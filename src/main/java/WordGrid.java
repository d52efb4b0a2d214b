import java.util.Hashtable;

/**
 * Words from 4letters.txt grouped by first letter, with a damped scroll
 * position across the letters.
 */
class WordGrid {
	WordPoint[][] wordsByLetter;
	int[] wordCounts;
	float easedPosition, stepRate, position;

	final base26oop owner;

	/**
	 * Lines must be grouped by initial, each a lowercase a–z, with at most 200 per initial. An
	 * initial that shows up again in a later run restarts its group. Initials never seen keep a
	 * null array and a count of 0.
	 */
	WordGrid(base26oop o) {
		owner = o;
		resetState();

		String[] words = owner.loadStrings("4letters.txt");
		wordsByLetter = new WordPoint[26][];
		wordCounts = new int[26];
		int letterIdx = 0, wordPoolIdx = 0;
		char prevLetter = 0;
		Hashtable pointCounts = new Hashtable(words.length / 2);

		for (int i = 0; i < words.length; i++) {
			if (words[i].charAt(0) != prevLetter) {
				prevLetter = words[i].charAt(0);
				letterIdx = prevLetter - 0x61;
				wordsByLetter[letterIdx] = new WordPoint[200];
				wordCounts[letterIdx] = 0;
				wordPoolIdx = 0;
			}

			// Letters 2–4 fix the point's position, so this counts how many initials share each
			// point.
			String key = words[i].substring(1, 4);

			if (!pointCounts.containsKey(key)) {
				pointCounts.put(key, new Integer(1));
			} else {
				int count = ((Integer) pointCounts.get(key)).intValue();
				pointCounts.remove(key);
				pointCounts.put(key, new Integer(count + 1));
			}

			wordsByLetter[letterIdx][wordPoolIdx++] = new WordPoint(owner,
					letterIndex(words[i].charAt(1)), letterIndex(words[i].charAt(3)),
					letterIndex(words[i].charAt(2)), words[i]);

			wordCounts[letterIdx]++;
		}

		owner.log("total words: " + words.length);
		owner.log("unique points: " + pointCounts.size());

		// words sharing the same last three letters get a larger size
		for (int i = 0; i < 26; i++) {
			for (int j = 0; j < wordCounts[i]; j++) {
				// For example, 3 words sharing a point give 150 + 200*3 = 750.
				wordsByLetter[i][j].size = owner.baseWeight
						+ owner.weightScale
								* ((Integer) pointCounts
										.get(wordsByLetter[i][j].info.word.substring(1,
												4))).intValue();
			}
		}
	}

	float letterIndex(char c) {
		return c - 0x61;
	}

	/**
	 * Longer jumps ease more slowly: a distance of 1 gives rate 0.5, and 9 or more gives 0.2.
	 * Nudging isoLevel forces animateLevel to run even when its target is unchanged.
	 */
	void moveTo(float pos) {
		stepRate = owner.max(1 / (owner.abs(pos - easedPosition) + 1), 0.2f);
		position = pos;
		owner.isoLevel -= 0.5f;
	}

	private final void resetState() {
		easedPosition = 0.1f;
		stepRate = 0.5f;
		position = 0;
	}
}
