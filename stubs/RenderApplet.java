import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Stand-in for the applet host and its software renderer, with only what the program calls. main
 * opens the window and runs the frame loop, mouse and key events reach the hooks, data files come
 * from the classpath, and lines, triangles, rects and boxes are drawn into canvas.pixels under a
 * perspective camera with a depth buffer. No lighting, smoothing or textures.
 */
public abstract class RenderApplet extends Canvas {
	int width, height, mouseX, mouseY;
	/**
	 * The pressed key's char, or its key code where it has none, such as 37 for left.
	 */
	char key;
	boolean stopped;
	int[] pixels;
	ImageBuffer canvas;
	/**
	 * Model matrix as three rows of four, and the distance from the eye to the plane z = 0.
	 */
	float[] matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 };
	ArrayDeque<float[]> matrixStack = new ArrayDeque<float[]>();
	float eyeZ;
	int fillColor = 0xffffffff, strokeColor = 0xff000000, shapeKind, shapeCount;
	boolean stroking = true;
	/**
	 * Screen x, y and depth of the pending shape vertices, of box and rect corners, and of one
	 * projected point.
	 */
	float[] shape = new float[9], corners = new float[24], point = new float[3];

	abstract void buildUi();

	abstract void renderFrame();

	abstract void keyPressed();

	abstract void startDrag();

	abstract void endDrag();

	abstract void clearSelection();

	/**
	 * Events and renderFrame hold the same lock, so they never interleave.
	 */
	RenderApplet() {
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				synchronized (RenderApplet.this) {
					mouseX = e.getX();
					mouseY = e.getY();
					clearSelection();
				}
			}

			public void mouseDragged(MouseEvent e) {
				synchronized (RenderApplet.this) {
					mouseX = e.getX();
					mouseY = e.getY();
				}
			}

			public void mousePressed(MouseEvent e) {
				synchronized (RenderApplet.this) {
					startDrag();
				}
			}

			public void mouseReleased(MouseEvent e) {
				synchronized (RenderApplet.this) {
					endDrag();
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				synchronized (RenderApplet.this) {
					key = e.getKeyChar() != KeyEvent.CHAR_UNDEFINED ? e.getKeyChar() : (char) e.getKeyCode();
					RenderApplet.this.keyPressed();
				}
			}
		});
	}

	/**
	 * Starts the class named by args[0] in a window of the size its buildUi sets, and shows about
	 * 30 frames a second.
	 */
	public static void main(String[] args) throws Exception {
		RenderApplet applet = (RenderApplet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.buildUi();
		Frame frame = new Frame(args[0]);
		applet.setPreferredSize(new Dimension(applet.width, applet.height));
		frame.add(applet);
		frame.pack();
		frame.setResizable(false);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stopped = true;
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.requestFocus();
		BufferedImage image = new BufferedImage(applet.width, applet.height, BufferedImage.TYPE_INT_RGB);
		while (true) {
			synchronized (applet) {
				applet.renderFrame();
				image.setRGB(0, 0, applet.width, applet.height, applet.pixels, 0, applet.width);
			}
			Graphics g = applet.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			Thread.sleep(33);
		}
	}

	void size(int w, int h) {
		width = w;
		height = h;
		pixels = new int[w * h];
		canvas = new ImageBuffer(pixels, w, h, 1);
		canvas.zbuffer = new float[w * h];
		// A 60 degree field of view, so z = 0 maps 1:1 onto pixels.
		eyeZ = (h / 2f) / (float) Math.tan(Math.PI / 6);
	}

	/**
	 * rect always takes two corners, the only mode the program sets.
	 */
	void setRenderMode(int mode) {
	}

	byte[] loadBytes(String name) throws IOException {
		try (InputStream in = RenderApplet.class.getResourceAsStream("/" + name)) {
			return in.readAllBytes();
		}
	}

	String[] loadStrings(String name) {
		try {
			return new String(loadBytes(name), StandardCharsets.UTF_8).split("\r?\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	void reportLoaded(int bytes) {
		log("loaded " + bytes + " bytes");
	}

	void log(String line) {
		System.out.println(line);
	}

	String formatNumber(int n, int digits) {
		return String.format("%0" + digits + "d", n);
	}

	static String[] split(String s, char c) {
		return s.split(Pattern.quote(String.valueOf(c)), -1);
	}

	int min(int a, int b) {
		return Math.min(a, b);
	}

	float min(float a, float b) {
		return Math.min(a, b);
	}

	int max(int a, int b) {
		return Math.max(a, b);
	}

	float max(float a, float b) {
		return Math.max(a, b);
	}

	float abs(float a) {
		return Math.abs(a);
	}

	float sqrt(float a) {
		return (float) Math.sqrt(a);
	}

	float pow(float a, float b) {
		return (float) Math.pow(a, b);
	}

	float sin(float a) {
		return (float) Math.sin(a);
	}

	float cos(float a) {
		return (float) Math.cos(a);
	}

	void background(ImageBuffer image) {
		System.arraycopy(image.pixels, 0, pixels, 0, min(image.pixels.length, pixels.length));
		Arrays.fill(canvas.zbuffer, Float.MAX_VALUE);
	}

	void pushMatrix() {
		matrixStack.push(matrix.clone());
	}

	void popMatrix() {
		matrix = matrixStack.pop();
	}

	void translate(float x, float y, float z) {
		for (int r = 0; r < 12; r += 4)
			matrix[r + 3] += matrix[r] * x + matrix[r + 1] * y + matrix[r + 2] * z;
	}

	void rotateX(float angle) {
		rotate(1, 2, angle);
	}

	void rotateY(float angle) {
		rotate(2, 0, angle);
	}

	/**
	 * Turns column i toward column j, the matrix times a rotation.
	 */
	void rotate(int i, int j, float angle) {
		float c = cos(angle), s = sin(angle);
		for (int r = 0; r < 12; r += 4) {
			float mi = matrix[r + i], mj = matrix[r + j];
			matrix[r + i] = mi * c + mj * s;
			matrix[r + j] = mj * c - mi * s;
		}
	}

	void scale(float s) {
		for (int r = 0; r < 12; r += 4)
			for (int c = 0; c < 3; c++)
				matrix[r + c] *= s;
	}

	/**
	 * Writes screen x, y and depth of a model point at out[o]. The depth is the distance from the
	 * eye along the view, so it is smaller for nearer points.
	 */
	void project(float x, float y, float z, float[] out, int o) {
		float[] m = matrix;
		float wx = m[0] * x + m[1] * y + m[2] * z + m[3];
		float wy = m[4] * x + m[5] * y + m[6] * z + m[7];
		float d = eyeZ - (m[8] * x + m[9] * y + m[10] * z + m[11]);
		out[o] = width / 2f + (wx - width / 2f) * eyeZ / d;
		out[o + 1] = height / 2f + (wy - height / 2f) * eyeZ / d;
		out[o + 2] = d;
	}

	float screenX(float x, float y, float z) {
		project(x, y, z, point, 0);
		return point[0];
	}

	float screenY(float x, float y, float z) {
		project(x, y, z, point, 0);
		return point[1];
	}

	float screenZ(float x, float y, float z) {
		project(x, y, z, point, 0);
		return point[2];
	}

	/**
	 * kind 32 draws each pair of vertices as a line, 33 a line strip, 64 filled triangles.
	 */
	void beginShape(int kind) {
		shapeKind = kind;
		shapeCount = 0;
	}

	void vertex(float x, float y) {
		vertex(x, y, 0);
	}

	/**
	 * Each line or triangle is drawn as its last vertex arrives, so a stroke set between two
	 * vertices colours the lines after it.
	 */
	void vertex(float x, float y, float z) {
		project(x, y, z, shape, 3 * shapeCount++);
		if (shapeKind == 64 && shapeCount == 3) {
			triangle(shape, 0, 3, 6);
			shapeCount = 0;
		} else if (shapeKind != 64 && shapeCount == 2) {
			line(shape, 0, 3);
			shapeCount = 0;
			if (shapeKind == 33) {
				System.arraycopy(shape, 3, shape, 0, 3);
				shapeCount = 1;
			}
		}
	}

	void endShape() {
		shapeCount = 0;
	}

	void stroke(float gray) {
		stroke(gray, 255);
	}

	void stroke(float gray, float alpha) {
		strokeColor = argb(alpha, gray, gray, gray);
		stroking = true;
	}

	void noStroke() {
		stroking = false;
	}

	void fill(float gray) {
		fill(gray, 255);
	}

	void fill(float gray, float alpha) {
		fillColor = argb(alpha, gray, gray, gray);
	}

	void fill(float r, float g, float b) {
		fillColor = argb(255, r, g, b);
	}

	static int argb(float a, float r, float g, float b) {
		return (int) a << 24 | (int) r << 16 | (int) g << 8 | (int) b;
	}

	/**
	 * Filled between the corners (x1, y1) and (x2, y2), and outlined while a stroke is set.
	 */
	void rect(float x1, float y1, float x2, float y2) {
		project(x1, y1, 0, corners, 0);
		project(x2, y1, 0, corners, 3);
		project(x2, y2, 0, corners, 6);
		project(x1, y2, 0, corners, 9);
		for (int y = (int) corners[1]; y < (int) corners[7]; y++)
			for (int x = (int) corners[0]; x < (int) corners[6]; x++)
				plot(x, y, corners[2], fillColor);
		for (int i = 0; i < 12; i += 3)
			line(corners, i, (i + 3) % 12);
	}

	/**
	 * A solid cube of side size at the current origin, in the fill colour.
	 */
	void box(float size) {
		float h = size / 2;
		// Corner i has bit 1 set for +x, bit 2 for +y and bit 4 for +z.
		for (int i = 0; i < 8; i++)
			project((i & 1) > 0 ? h : -h, (i & 2) > 0 ? h : -h, (i & 4) > 0 ? h : -h, corners, 3 * i);
		for (int k = 1; k < 8; k <<= 1) {
			int m = k == 1 ? 2 : 1, n = 7 ^ k ^ m;
			for (int v = 0; v <= k; v += k) {
				triangle(corners, 3 * v, 3 * (v | m), 3 * (v | m | n));
				triangle(corners, 3 * v, 3 * (v | m | n), 3 * (v | n));
			}
		}
	}

	void drawImage(ImageBuffer image, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2,
			int mode) {
		canvas.drawScaled(image, sx1, sy1, sx2, sy2, dx1, dy1, dx2, dy2, mode);
	}

	/**
	 * Lines between the points at p[a] and p[b], in the stroke colour while a stroke is set.
	 */
	void line(float[] p, int a, int b) {
		if (!stroking)
			return;
		float dx = p[b] - p[a], dy = p[b + 1] - p[a + 1];
		int n = (int) max(abs(dx), abs(dy));
		for (int i = 0; i <= n; i++) {
			float t = n == 0 ? 0 : i / (float) n;
			plot((int) (p[a] + dx * t), (int) (p[a + 1] + dy * t), p[a + 2] + (p[b + 2] - p[a + 2]) * t,
					strokeColor);
		}
	}

	/**
	 * Fills the pixels whose centres lie in the triangle, with depth interpolated across it.
	 */
	void triangle(float[] p, int a, int b, int c) {
		float ax = p[a], ay = p[a + 1], bx = p[b], by = p[b + 1], cx = p[c], cy = p[c + 1];
		float area = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
		if (area == 0)
			return;
		int left = max((int) min(ax, min(bx, cx)), 0), right = min((int) max(ax, max(bx, cx)), width - 1);
		int bottom = min((int) max(ay, max(by, cy)), height - 1);
		for (int y = max((int) min(ay, min(by, cy)), 0); y <= bottom; y++) {
			for (int x = left; x <= right; x++) {
				float px = x + 0.5f, py = y + 0.5f;
				float wa = ((bx - px) * (cy - py) - (by - py) * (cx - px)) / area;
				float wb = ((cx - px) * (ay - py) - (cy - py) * (ax - px)) / area;
				if (wa >= 0 && wb >= 0 && wa + wb <= 1)
					plot(x, y, wa * p[a + 2] + wb * p[b + 2] + (1 - wa - wb) * p[c + 2], fillColor);
			}
		}
	}

	/**
	 * Blends color by its alpha where the depth is not farther than what the zbuffer holds, so text
	 * marked with 0 stays on top.
	 */
	void plot(int x, int y, float depth, int color) {
		if (x < 0 || y < 0 || x >= width || y >= height)
			return;
		int i = y * width + x;
		if (depth > canvas.zbuffer[i])
			return;
		canvas.zbuffer[i] = depth;
		int a = color >>> 24, p = pixels[i];
		pixels[i] = 0xff000000 | mix(p >> 16, color >> 16, a) << 16 | mix(p >> 8, color >> 8, a) << 8 | mix(p, color, a);
	}

	static int mix(int d, int s, int a) {
		return (d & 255) + ((s & 255) - (d & 255)) * a / 255;
	}
}
