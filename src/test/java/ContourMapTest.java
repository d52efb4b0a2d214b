/*
 * Checks ContourMap's marching squares on one cell and the replay of what it drew. The cell test
 * builds every mixed corner pattern by putting weighted points on the corners that must rise above
 * the level. It then finds the edge each vertex lies on by recomputing the linear crossing from
 * map.field.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ContourMapTest {
	static final int[][] CORNERS = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
	ArrayList<Float> drawn = new ArrayList<Float>();
	/**
	 * Each vertex call is recorded as an x, y, z triple, so drawn holds everything march sent to
	 * the owner.
	 */
	ContourMap map = new ContourMap(new base26oop() {
		void vertex(float x, float y, float z) {
			drawn.add(x);
			drawn.add(y);
			drawn.add(z);
		}
	});

	/**
	 * Where the code must cross edge k, between corners k and k+1, by linear interpolation.
	 */
	float[] crossing(int k, float level) {
		int[] a = CORNERS[k], b = CORNERS[(k + 1) % 4];
		float fa = map.field[a[0]][a[1]], t = (level - fa) / (map.field[b[0]][b[1]] - fa);
		return new float[] { map.stepX * (a[0] + t * (b[0] - a[0])) - map.halfCols,
				map.stepY * (a[1] + t * (b[1] - a[1])) };
	}

	int edgeAt(int v, int bits, float level) {
		for (int k = 0; k < 4; k++)
			if (((bits >> k ^ bits >> (k + 1) % 4) & 1) == 1) {
				float[] p = crossing(k, level);
				if (Math.abs(p[0] - map.xs[v]) < 1e-4f && Math.abs(p[1] - map.ys[v]) < 1e-4f)
					return k;
			}
		// -1 when no crossed edge has its crossing within 1e-4 of the vertex.
		return -1;
	}

	/**
	 * True when the corners passed going from edge e round to edge f all lie below the level.
	 */
	static boolean belowBetween(int bits, int e, int f) {
		// Stops within four steps because c reaches f; with bits 1, e = 3 and f = 0 check only
		// corner 0 and give true.
		for (int c = (e + 1) % 4;; c = (c + 1) % 4) {
			if ((bits >> c & 1) == 0)
				return false;
			if (c == f)
				return true;
		}
	}

	@Test
	void eachCaseJoinsTheCrossedEdgesAroundItsLowCorners() {
		map.nx = map.ny = 2;
		float level = 100;
		// 0 and 15 cross no edge, so they are skipped; 5 and 10 cross all four edges and need two
		// segments.
		for (int bits = 1; bits < 15; bits++) {
			WordPoint[] points = new WordPoint[4];
			int n = 0;
			// A point on a corner lifts it far above the level; the others stay below.
			for (int c = 0; c < 4; c++)
				if ((bits >> c & 1) == 0) {
					points[n] = new WordPoint(map.owner, CORNERS[c][0] * map.stepX, CORNERS[c][1] * map.stepY, 0, "word");
					points[n++].weight = 1;
				}
			map.setPoints(points, n, 0);
			map.vertexCount = 0;
			map.marchSlice(true, 0, level);
			int[] seen = new int[4];
			for (int v = 0; v < map.vertexCount; v += 2) {
				int e = edgeAt(v, bits, level), f = edgeAt(v + 1, bits, level);
				assertTrue(e >= 0 && f >= 0 && (belowBetween(bits, e, f) || belowBetween(bits, f, e)), "case " + bits);
				seen[e]++;
				seen[f]++;
			}
			for (int k = 0; k < 4; k++)
				assertEquals((bits >> k ^ bits >> (k + 1) % 4) & 1, seen[k], "case " + bits + " edge " + k);
		}
	}

	@Test
	void noPointsGiveNoSegment() {
		map.setPoints(new WordPoint[0], 0, 0);
		map.march(0.65f, 100);
		assertEquals(0, map.vertexCount);
	}

	@Test
	void drawLinesReplaysWhatMarchDrew() {
		WordPoint point = new WordPoint(map.owner, 12, 12, 12, "word");
		point.weight = 500;
		map.setPoints(new WordPoint[] { point }, 1, 500);
		map.march(0.65f, 50);
		ArrayList<Float> marched = new ArrayList<Float>(drawn);
		drawn.clear();
		map.drawLines();
		assertFalse(marched.isEmpty());
		assertEquals(marched, drawn);
	}
}
