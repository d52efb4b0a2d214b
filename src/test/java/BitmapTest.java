/*
 * Checks drawScaled on tiny bitmaps with hand-worked expected pixels: each blend mode on one
 * pixel, nearest and smoothed stretching, and target rectangles clipped at every edge.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BitmapTest{
  static Bitmap bitmap(int width, int height, int... pixels){
    // Passing no pixels gives a zeroed array of width times height.
    return new Bitmap(pixels.length == 0 ? new int[width * height] : pixels, width, height, 0);
  }

  // dst alpha 16, rgb 100/50/80; src alpha 128, rgb 200/10/40, so the scaled source is 100/5/20.
  @Test
  void eachBlendModeOnKnownPixels(){
    int[] modes = {0, 1, 2, 4, 8, 16, 3};
    // Mode 0 copies the source, 1 gives 150/30/60 (halfway to the unscaled source), 2 gives
    // 200/55/100 (dst plus scaled source), 4 gives 0/45/60 (dst minus it), 8 gives 100/50/80, 16
    // gives 100/27/50 (floored midpoints); alphas sum to 0x90, and mode 3 leaves the target as it
    // was.
    int[] expected = {0x80c80a28, 0x90961e3c, 0x90c83764, 0x90002d3c, 0x90643250, 0x90641b32, 0x10643250};
    for(int i = 0; i < modes.length; i++){
      Bitmap target = bitmap(1, 1, 0x10643250);
      target.drawScaled(bitmap(1, 1, 0x80c80a28), 0, 0, 0, 0, 0, 0, 1, 1, modes[i]);
      assertEquals(expected[i], target.pixels[0], "mode " + modes[i]);
    }
  }

  @Test
  void nearestRepeatsAndBilinearBlendsMidway(){
    Bitmap target = bitmap(4, 1);
    target.drawScaled(bitmap(2, 1, 7, 9), 0, 0, 1, 0, 0, 0, 4, 1, 0);
    assertArrayEquals(new int[]{7, 7, 9, 9}, target.pixels);
    target = bitmap(2, 1);
    target.smooth = true;
    target.drawScaled(bitmap(2, 2, 0, 200, 0, 200), 0, 0, 1, 1, 0, 0, 2, 1, 0);
    assertEquals(0, target.pixels[0]);
    assertEquals(100, target.pixels[1], 1);
  }

  @Test
  void targetRectanglesAreClippedAtEveryEdge(){
    Bitmap source = bitmap(4, 4);
    for(int i = 0; i < 16; i++){
      source.pixels[i] = i + 1;
    }
    Bitmap target = bitmap(4, 4);
    // The target rectangle starts one pixel off the grid, so target (0,0) takes source (1,1),
    // value 6, and row and column 3 lie past the corner at 3.
    target.drawScaled(source, 0, 0, 3, 3, -1, -1, 3, 3, 0);
    assertEquals(6, target.pixels[0]);
    assertEquals(16, target.pixels[10]);
    assertEquals(0, target.pixels[15]);
    target = bitmap(4, 4);
    target.drawScaled(source, 1, 1, 3, 3, -1, -1, 2, 2, 0);
    assertEquals(11, target.pixels[0]);
    target = bitmap(4, 4);
    target.drawScaled(source, 0, 0, 3, 3, 2, 2, 6, 6, 0);
    assertEquals(0, target.pixels[9]);
    assertEquals(1, target.pixels[10]);
    assertEquals(6, target.pixels[15]);
  }
}
