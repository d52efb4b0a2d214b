/*
 * A Bitmap as the program uses it: loaded images and the canvas, which also keeps a depth value
 * per pixel.
 */
public class ImageBuffer extends Bitmap{
  // 2 for a GIF with transparent pixels, else 1; set by loadImage
  int stride = 1;
  // Depth per pixel of the canvas; smaller is nearer, 0 keeps text on top
  float[] zbuffer;

  public ImageBuffer(int[] pixels, int width, int height, int tag){
    super(pixels, width, height, tag);
  }

}
