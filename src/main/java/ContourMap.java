/**
 * Marching squares over slices of the word density field.
 */
class ContourMap {
	int cols, rows, depth;
	int halfCols, halfDepth;
	float stepX, stepY, stepZ;
	int nx, ny, nz;
	WordPoint[] points;
	int pointCount;
	float totalWeight;
	float[][] field;
	boolean[][] visited;
	float[] xs, ys, zs;
	int vertexCount;
	int[][] edgeTable;
	int[][] cornerOffsets;
	int[][] segmentTable;

	final base26oop owner;

	ContourMap(base26oop o) {
		owner = o;
		initTables();

		cols = 26;
		rows = 26;
		depth = 26;
		halfCols = cols >> 1;
		halfDepth = depth >> 1;
		// The volume spans 26 units per axis sampled at 25 points, so each step is 26/24, about
		// 1.083 units.
		stepX = cols / (float) 24;
		stepY = rows / (float) 24;
		stepZ = depth / (float) 24;
		nx = 24 + 1;
		ny = 24 + 1;
		nz = 24 + 1;
		field = new float[nx][ny];
		visited = new boolean[nx][ny];
		// Holds up to 17000 segment endpoints per march for drawLines to replay.
		xs = new float[17000];
		ys = new float[17000];
		zs = new float[17000];
	}

	/**
	 * totalWeight is not used by the marching itself; base26oop.animateLevel reads it together
	 * with pointCount.
	 */
	void setPoints(WordPoint[] pts, int count, float weight) {
		points = pts;
		pointCount = count;
		totalWeight = weight;
	}

	/**
	 * Each z from 0 to depth in steps of step yields two slices, one at constant z and one at
	 * constant x, so step 2 gives 14 positions and 28 slices. The point list is dropped
	 * afterwards, so setPoints must come before every march while pointCount is nonzero.
	 */
	void march(float step, float level) {
		vertexCount = 0;

		for (float z = 0; z <= depth; z += step) {
			marchSlice(true, z, level);
			marchSlice(false, z, level);
		}

		points = null;
	}

	/**
	 * Replays the stored endpoints in pairs; stroke alpha grows with height, 16 at y 0 and 68 at y
	 * 26.
	 */
	void drawLines() {
		owner.beginShape(32);
		for (int i = 0; i < vertexCount; i++) {
			owner.stroke(0.0f, 16 + ys[i] * 2);
			owner.vertex(xs[i], ys[i], zs[i]);
		}
		owner.endShape();
	}

	/**
	 * byX true samples the plane z = offset over x and y; false samples the plane x = offset over
	 * z and y, with the first grid index running along z. Each sample sums weight / (squared
	 * distance + 1e-4) over the points, so a point of weight 300 two units away adds about 75.
	 */
	void marchSlice(boolean byX, float offset, float level) {
		float slice;

		if (byX) {
			float x = 0;
			for (int i = 0; i < nx; i++) {
				float y = 0;
				for (int j = 0; j < ny; j++) {
					visited[i][j] = false;
					float est = 0;
					for (int a = 0; a < pointCount; a++) {
						float dx = x - points[a].x;
						float dy = y - points[a].y;
						float dz = offset - points[a].z;
						est += points[a].weight / (dx * dx + dy * dy + dz * dz + 1e-4f);
					}
					field[i][j] = est;
					y += stepY;
				}
				x += stepX;
			}
			// Shifting by halfDepth, 13, centres the slice in the same way as the -halfCols shift
			// applied to the first grid axis below.
			slice = offset - halfDepth;
		} else {
			float z = 0;
			for (int i = 0; i < nz; i++) {
				float y = 0;
				for (int j = 0; j < ny; j++) {
					visited[i][j] = false;
					float est = 0;
					for (int a = 0; a < pointCount; a++) {
						float dx = offset - points[a].x;
						float dy = y - points[a].y;
						float dz = z - points[a].z;
						est += points[a].weight / (dx * dx + dy * dy + dz * dz + 1e-4f);
					}
					field[i][j] = est;
					y += stepY;
				}
				z += stepZ;
			}
			slice = offset - halfCols;
		}

		// Segments go to the renderer as they are found and are also stored for drawLines.
		owner.beginShape(32);

		int maxI = byX ? nx - 1 : nz - 1;
		int maxJ = ny - 1;
		for (int j = 0; j < maxJ; j++) {
			int nextJ = j + 1;
			int nextI = 1;
			for (int i = 0; i < maxI; i++, nextI++) {
				if (visited[i][j]) {
					continue;
				}

				int bits = 0;
				// A bit is set when a corner lies below the level. Corners run (i,j), (i+1,j),
				// (i+1,j+1), (i,j+1), in the order of cornerOffsets.
				if (field[i][j] < level) {
					bits |= 1 << 0;
				}
				if (field[nextI][j] < level) {
					bits |= 1 << 1;
				}
				if (field[nextI][nextJ] < level) {
					bits |= 1 << 2;
				}
				if (field[i][nextJ] < level) {
					bits |= 1 << 3;
				}

				// Cases 0 and 15 have every corner on one side of the level, so no line crosses
				// the cell.
				if (bits <= 0 || bits >= 15) {
					continue;
				}

				int e = 0;
				// Each table row lists edge pairs, one pair per segment, ended by -1; cases 5 and
				// 10 have two segments.
				int[] edges = segmentTable[bits];
				while (edges[e] != -1) {
					int[] edgeA = edgeTable[edges[e++]];
					int[] edgeB = edgeTable[edges[e++]];

					int[] cornerA0 = cornerOffsets[edgeA[0]];
					int[] cornerA1 = cornerOffsets[edgeA[1]];
					int ax0 = i + cornerA0[0];
					int ay0 = j + cornerA0[1];
					int ax1 = i + cornerA1[0];
					int ay1 = j + cornerA1[1];
					float d = field[ax0][ay0];
					float delta = field[ax1][ay1] - d;
					// t places the crossing along the edge: corners 20 and 30 at level 25 give t =
					// 0.5; equal corners fall back to the midpoint.
					float t = delta != 0 ? (level - d) / delta : 0.5f;
					// Only the first grid axis is centred by halfCols; y keeps its 0 to 26 range.
					float x1 = stepX * (ax0 + t * (ax1 - ax0)) - halfCols;
					float y1 = stepY * (ay0 + t * (ay1 - ay0));

					int[] cornerB0 = cornerOffsets[edgeB[0]];
					int[] cornerB1 = cornerOffsets[edgeB[1]];
					int bx0 = i + cornerB0[0];
					int by0 = j + cornerB0[1];
					int bx1 = i + cornerB1[0];
					int by1 = j + cornerB1[1];
					d = field[bx0][by0];
					delta = field[bx1][by1] - d;
					t = delta != 0 ? (level - d) / delta : 0.5f;
					float x2 = stepX * (bx0 + t * (bx1 - bx0)) - halfCols;
					float y2 = stepY * (by0 + t * (by1 - by0));

					if (byX) {
						owner.vertex(x1, y1, slice);
						owner.vertex(x2, y2, slice);
						xs[vertexCount] = x1;
						ys[vertexCount] = y1;
						zs[vertexCount++] = slice;
						xs[vertexCount] = x2;
						ys[vertexCount] = y2;
						zs[vertexCount++] = slice;
					} else {
						// In the x plane the first grid axis is z, so the interpolated value goes
						// to the third coordinate.
						owner.vertex(slice, y1, x1);
						owner.vertex(slice, y2, x2);
						xs[vertexCount] = slice;
						ys[vertexCount] = y1;
						zs[vertexCount++] = x1;
						xs[vertexCount] = slice;
						ys[vertexCount] = y2;
						zs[vertexCount++] = x2;
					}
					visited[i][j] = true;
				}
			}
		}
		owner.endShape();
	}

	// lookup tables for marching squares
	private final void initTables() {
		edgeTable = new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 0 } };
		cornerOffsets = new int[][] { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
		// Indexed by the 4-bit corner case; case 1, with only corner 0 below, crosses edges 0 and
		// 3, the two edges that touch corner 0.
		segmentTable = new int[][] { { -1, -1, -1, -1, -1 }, { 0, 3, -1, -1, -1 },
				{ 0, 1, -1, -1, -1 }, { 3, 1, -1, -1, -1 }, { 1, 2, -1, -1, -1 },
				{ 1, 2, 0, 3, -1 }, { 0, 2, -1, -1, -1 }, { 3, 2, -1, -1, -1 },
				{ 3, 2, -1, -1, -1 }, { 0, 2, -1, -1, -1 }, { 3, 2, 0, 1, -1 },
				{ 1, 2, -1, -1, -1 }, { 3, 1, -1, -1, -1 }, { 0, 1, -1, -1, -1 },
				{ 0, 3, -1, -1, -1 }, { -1, -1, -1, -1, -1 } };
	}
}
