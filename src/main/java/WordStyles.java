/**
 * Colors and labels by style index, whose bits 1, 2 and 4 combine adjective, noun and verb.
 */
final class WordStyles {
	static int[] colors = { 0x000000, 0xff0044, 0xffff00, 0xff9900, 0x00ffff, 0xff66ff, 0x77ff00,
			0xffffff, 0x336666 };
	static String[] styleNames = { "", "adjective / adverb", "noun", "adjective + noun", "verb",
			"adjective + verb", "noun + verb", "adj. + noun + verb", "other" };
}
