/**
 * Parses a comma-separated line: a second column starting at 'a' or above is a category with an
 * optional style index after it, otherwise it is the style index.
 */
class WordInfo {
	String category, word;
	int styleIndex;

	final base26oop owner;

	WordInfo(base26oop o, String s) {
		owner = o;

		String[] cols = base26oop.split(s, ',');

		if (cols.length > 1) {

			word = cols[0];
			if (cols[1].charAt(0) >= 0x61) {
				category = cols[1];
				if (cols.length > 2)
					styleIndex = Integer.parseInt(cols[2]);
			} else {
				category = word;
				styleIndex = Integer.parseInt(cols[1]);
			}

		} else
			category = word = cols[0];
	}
}
