/*
 * A block of ARGB pixels that can be drawn scaled onto another one,
 * optionally with bilinear filtering and one of several blend modes.
 */
public class Bitmap{
  // Template header of a big-endian TIFF file
  static byte[] TIFF_HEADER;
  int tag;
  /**
   * Row-major ARGB pixels: pixel (x, y) is at y * width + x, with alpha in bits 24-31, red in
   * 16-23, green in 8-15 and blue in 0-7.
   */
  int[] pixels;
  int width;
  int height;
  // true: bilinear filtering when scaling, false: nearest neighbour
  boolean smooth;
  /**
   * Set to -1 by the four-argument constructor; the no-argument constructor leaves it 0.
   */
  int index;
  /**
   * Sampler state lives in fields rather than locals so that drawScaled, beginBilinearRow and
   * sampleBilinear can share it; positions are 17.15 fixed point, with the low 15 bits the
   * fraction.
   */
  private int fracX;
  private int invFracX;
  private int fracY;
  private int invFracY;
  private int srcCol;
  private int nextSrcCol;
  private int rowOffset;
  private int nextRowOffset;
  /**
   * Current source position along the row, reset to startXFixed at each row and advanced by stepX
   * per target pixel.
   */
  private int srcXFixed;
  private int srcRowOffset;
  /**
   * Set only on the smooth path; the clamps maxSrcX and maxSrcY keep the right and lower
   * neighbours at the last column and row instead of past them.
   */
  private int srcStride;
  private int maxSrcX;
  private int maxSrcY;
  private int weightTopLeft;
  private int weightBottomLeft;
  private int weightTopRight;
  private int weightBottomRight;
  private int topLeft;
  private int bottomLeft;
  private int topRight;
  private int bottomRight;
  private int startXFixed;
  private int srcYFixed;
  private int red;
  private int green;
  private int blue;
  private int alpha;
  private int[] sourcePixels;

  static{
    // A new array is zero-filled, so only the non-zero bytes of the template are set.
    byte[] bs = new byte[128];
    bs[0] = 77;
    bs[1] = 77;
    bs[3] = 42;
    bs[7] = 8;
    bs[9] = 9;
    bs[11] = -2;
    bs[13] = 4;
    bs[17] = 1;
    bs[22] = 1;
    bs[25] = 3;
    bs[29] = 1;
    bs[34] = 1;
    bs[35] = 1;
    bs[37] = 3;
    bs[41] = 1;
    bs[46] = 1;
    bs[47] = 2;
    bs[49] = 3;
    bs[53] = 3;
    bs[57] = 122;
    bs[58] = 1;
    bs[59] = 6;
    bs[61] = 3;
    bs[65] = 1;
    bs[67] = 2;
    bs[70] = 1;
    bs[71] = 17;
    bs[73] = 4;
    bs[77] = 1;
    bs[80] = 3;
    bs[82] = 1;
    bs[83] = 21;
    bs[85] = 3;
    bs[89] = 1;
    bs[91] = 3;
    bs[94] = 1;
    bs[95] = 22;
    bs[97] = 3;
    bs[101] = 1;
    bs[106] = 1;
    bs[107] = 23;
    bs[109] = 4;
    bs[113] = 1;
    bs[123] = 8;
    bs[125] = 8;
    bs[127] = 8;
    TIFF_HEADER = bs;
  }

  /**
   * Draws into this bitmap's own pixels; the smooth flag and the sampler fields used are this
   * object's, not the source's.
   */
  public void drawScaled(Bitmap source, int srcX1, int srcY1, int srcX2, int srcY2, int dstX1, int dstY1, int dstX2, int dstY2, int blendMode){
    drawScaled(source, srcX1, srcY1, srcX2, srcY2, pixels, width, height, dstX1, dstY1, dstX2, dstY2, blendMode);
  }

  // Copies the source rectangle into the target rectangle; blendMode is 0 (copy), 1 (alpha), 2 (add), 4 (subtract), 8 (lighten) or 16 (darken)
  private final void drawScaled(Bitmap source, int srcX1, int srcY1, int srcX2, int srcY2, int[] target, int targetWidth, int targetHeight,
      int dstX1, int dstY1, int dstX2, int dstY2, int blendMode){
    // Clamping makes the source range inclusive and inside the source: with a 64-pixel-wide
    // source, srcX2 of 100 becomes 63.
    if(srcX1 < 0){
      srcX1 = 0;
    }
    if(srcY1 < 0){
      srcY1 = 0;
    }
    if(srcX2 >= source.width){
      srcX2 = source.width - 1;
    }
    if(srcY2 >= source.height){
      srcY2 = source.height - 1;
    }
    int srcWidth = srcX2 - srcX1;
    int srcHeight = srcY2 - srcY1;
    int dstWidth = dstX2 - dstX1;
    int dstHeight = dstY2 - dstY1;
    // Without filtering the inclusive range counts both ends, so srcX1 0 and srcX2 9 give 10
    // columns; with filtering the span stays 9, so positions stay below column 9 and the right
    // neighbour read is at most column 9.
    if(!smooth){
      srcWidth++;
      srcHeight++;
    }
    // An empty or inverted rectangle, or one that starts past the target's right or bottom edge,
    // draws nothing.
    if(dstWidth > 0 && dstHeight > 0 && srcWidth > 0 && srcHeight > 0 && dstX1 < targetWidth && dstY1 < targetHeight && srcX1 < source.width && srcY1 < source.height){
      // source steps per target pixel in 17.15 fixed point
      int stepX = (int) ((float) srcWidth / dstWidth * 32768.0F);
      // Example: 10 source columns onto 20 target pixels give stepX 16384, half a source pixel, so
      // each source column fills two target pixels.
      int stepY = (int) ((float) srcHeight / dstHeight * 32768.0F);
      // A negative target start begins the source that many steps past its start, so the part off
      // the left or top edge is skipped.
      startXFixed = srcX1 * 32768 + (dstX1 < 0 ? -dstX1 * stepX : 0);
      srcYFixed = srcY1 * 32768 + (dstY1 < 0 ? -dstY1 * stepY : 0);
      // Dropping the off-screen part shrinks the width by the same amount, so dstX1 -5 with width
      // 30 leaves 25 columns starting at x 0.
      if(dstX1 < 0){
        dstWidth += dstX1;
        dstX1 = 0;
      }
      if(dstY1 < 0){
        dstHeight += dstY1;
        dstY1 = 0;
      }
      // Clips at the right and bottom: target width 100, dstX1 90 and dstWidth 30 give cols 10.
      int cols = min(dstWidth, targetWidth - dstX1);
      int rows = min(dstHeight, targetHeight - dstY1);
      // Index of the first target pixel; offset then moves down one target row for each step of
      // stepY in the source.
      int offset = dstY1 * targetWidth + dstX1;
      sourcePixels = source.pixels;
      if(smooth){
        srcStride = source.width;
        maxSrcX = source.width - 1;
        maxSrcY = source.height - 1;
        // Each blend mode has its own copy of the row loop, so the mode is chosen once per call
        // rather than per pixel; a mode not listed writes nothing.
        switch(blendMode){
          case 0:
            for(int y = 0; y < rows; y++){
              // Must run before sampleBilinear on each row: it resets srcXFixed to the start and
              // sets the row offsets and vertical weights that sampleBilinear reads.
              beginBilinearRow();
              for(int x = 0; x < cols; x++){
                target[offset + x] = sampleBilinear();
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 1:
            for(int y = 0; y < rows; y++){
              beginBilinearRow();
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendAlpha(target[offset + x], sampleBilinear());
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 2:
            for(int y = 0; y < rows; y++){
              beginBilinearRow();
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendAdd(target[offset + x], sampleBilinear());
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 4:
            for(int y = 0; y < rows; y++){
              beginBilinearRow();
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendSubtract(target[offset + x], sampleBilinear());
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 8:
            for(int y = 0; y < rows; y++){
              beginBilinearRow();
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendLighten(target[offset + x], sampleBilinear());
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 16:
            for(int y = 0; y < rows; y++){
              beginBilinearRow();
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendDarken(target[offset + x], sampleBilinear());
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          default:
            break;
        }
      } else {
        switch(blendMode){
          case 0:
            for(int y = 0; y < rows; y++){
              // Nearest neighbour: the integer part of each fixed-point position picks the pixel,
              // so 1.75 (57344) reads column 1.
              srcXFixed = startXFixed;
              srcRowOffset = (srcYFixed >> 15) * source.width;
              for(int x = 0; x < cols; x++){
                target[offset + x] = sourcePixels[srcRowOffset + (srcXFixed >> 15)];
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 1:
            for(int y = 0; y < rows; y++){
              srcXFixed = startXFixed;
              srcRowOffset = (srcYFixed >> 15) * source.width;
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendAlpha(target[offset + x], sourcePixels[srcRowOffset + (srcXFixed >> 15)]);
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 2:
            for(int y = 0; y < rows; y++){
              srcXFixed = startXFixed;
              srcRowOffset = (srcYFixed >> 15) * source.width;
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendAdd(target[offset + x], sourcePixels[srcRowOffset + (srcXFixed >> 15)]);
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 4:
            for(int y = 0; y < rows; y++){
              srcXFixed = startXFixed;
              srcRowOffset = (srcYFixed >> 15) * source.width;
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendSubtract(target[offset + x], sourcePixels[srcRowOffset + (srcXFixed >> 15)]);
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 8:
            for(int y = 0; y < rows; y++){
              srcXFixed = startXFixed;
              srcRowOffset = (srcYFixed >> 15) * source.width;
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendLighten(target[offset + x], sourcePixels[srcRowOffset + (srcXFixed >> 15)]);
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          case 16:
            for(int y = 0; y < rows; y++){
              srcXFixed = startXFixed;
              srcRowOffset = (srcYFixed >> 15) * source.width;
              for(int x = 0; x < cols; x++){
                target[offset + x] = blendDarken(target[offset + x], sourcePixels[srcRowOffset + (srcXFixed >> 15)]);
                srcXFixed += stepX;
              }
              offset += targetWidth;
              srcYFixed += stepY;
            }
            break;
          default:
            break;
        }
      }
      return;
    }
  }

  // Prepares the vertical weights and the two source rows for the current line
  private final void beginBilinearRow(){
    srcXFixed = startXFixed;
    // Low 15 bits are the fraction of the way from this source row to the next.
    fracY = srcYFixed & 0x7fff;
    // Complement from 32768, so the four weights sum to 2^15 and a full channel stays full.
    invFracY = 32768 - fracY;
    rowOffset = (srcYFixed >> 15) * srcStride;
    // On the last source row the lower neighbour is clamped to that row itself, so no read passes
    // the end of the pixels.
    nextRowOffset = min((srcYFixed >> 15) + 1, maxSrcY) * srcStride;
  }

  // Interpolates the four source pixels around the current position
  private final int sampleBilinear(){
    fracX = srcXFixed & 0x7fff;
    invFracX = 32768 - fracX;
    // Example: halfway across (fracX 16384) and exactly on a row (fracY 0) gives topLeft and
    // topRight 16384 each, with both bottom weights 0.
    weightTopLeft = invFracX * invFracY >> 15;
    weightBottomLeft = invFracX * fracY >> 15;
    weightTopRight = fracX * invFracY >> 15;
    weightBottomRight = fracX * fracY >> 15;
    srcCol = srcXFixed >> 15;
    // The right neighbour is clamped at the last column in the same way as the lower row.
    nextSrcCol = min(srcCol + 1, maxSrcX);
    topLeft = sourcePixels[rowOffset + srcCol];
    topRight = sourcePixels[rowOffset + nextSrcCol];
    bottomLeft = sourcePixels[nextRowOffset + srcCol];
    bottomRight = sourcePixels[nextRowOffset + nextSrcCol];
    // Each weight is at most 32768, so the weighted sum of red bytes is 2^15 times the result;
    // shifting left by 1 divides by 2^15 and moves the byte to bits 16-23 in one step.
    red = weightTopLeft * ((topLeft & 0xff0000) >> 16) + weightBottomLeft * ((bottomLeft & 0xff0000) >> 16) + weightTopRight * ((topRight & 0xff0000) >> 16)
        + weightBottomRight * ((bottomRight & 0xff0000) >> 16) << 1 & 0xff0000;
    // Green already sits at bits 8-15, so dividing by 2^15 keeps it there. The largest sum, 32768
    // * 0xff00, still fits a signed int.
    green = weightTopLeft * (topLeft & 0xff00) + weightBottomLeft * (bottomLeft & 0xff00) + weightTopRight * (topRight & 0xff00) + weightBottomRight * (bottomRight & 0xff00) >>> 15 & 0xff00;
    // Blue needs only the division, as it already sits in bits 0-7; the truncated weights sum to
    // at most 32768, which keeps the result at most 255.
    blue = weightTopLeft * (topLeft & 0xff) + weightBottomLeft * (bottomLeft & 0xff) + weightTopRight * (topRight & 0xff) + weightBottomRight * (bottomRight & 0xff) >>> 15;
    // Shifting the alpha sum left by 9 does the division by 2^15 and the shift by 24 together; the
    // result may set the sign bit, which the mask and the OR keep.
    alpha = weightTopLeft * ((topLeft & ~0xffffff) >>> 24) + weightBottomLeft * ((bottomLeft & ~0xffffff) >>> 24) + weightTopRight * ((topRight & ~0xffffff) >>> 24)
        + weightBottomRight * ((bottomRight & ~0xffffff) >>> 24) << 9 & ~0xffffff;
    return alpha | red | green | blue;
  }

  private static final int min(int a, int b){
    return a < b ? a : b;
  }

  private static final int max(int a, int b){
    return a > b ? a : b;
  }

  // Linear interpolation from a to b with an 8-bit factor
  private static final int lerp(int a, int b, int t){
    // The shift by 8 divides by 256, so t 255 stops just short of b: a 0, b 200, t 255 gives 199,
    // while t 128 gives 100.
    return a + ((b - a) * t >> 8);
  }

  /**
   * Moves each dst channel toward src by the source alpha, and adds the two alphas capped at 255:
   * 200 and 100 give 255.
   */
  private static final int blendAlpha(int dst, int src){
    int srcAlpha = (src & ~0xffffff) >>> 24;
    return min(((dst & ~0xffffff) >>> 24) + srcAlpha, 255) << 24 | lerp(dst & 0xff0000, src & 0xff0000, srcAlpha) & 0xff0000
        | lerp(dst & 0xff00, src & 0xff00, srcAlpha) & 0xff00 | lerp(dst & 0xff, src & 0xff, srcAlpha);
  }

  /**
   * Adds the source channel scaled by its alpha over 256, capped at the channel's maximum;
   * shifting down by 8 before the multiply keeps red and green in place, so red 200 at alpha 128
   * adds 100 in bits 16-23.
   */
  private static final int blendAdd(int dst, int src){
    int srcAlpha = (src & ~0xffffff) >>> 24;
    return min(((dst & ~0xffffff) >>> 24) + srcAlpha, 255) << 24
        | min((dst & 0xff0000) + ((src & 0xff0000) >> 8) * srcAlpha, 16711680) & 0xff0000
        | min((dst & 0xff00) + ((src & 0xff00) >> 8) * srcAlpha, 65280) & 0xff00
        | min((dst & 0xff) + ((src & 0xff) * srcAlpha >> 8), 255);
  }

  /**
   * Subtracts the alpha-scaled source channel from dst in the same scaled form as blendAdd, and
   * sums the alphas the same way.
   */
  private static final int blendSubtract(int dst, int src){
    int srcAlpha = (src & ~0xffffff) >>> 24;
    return min(((dst & ~0xffffff) >>> 24) + srcAlpha, 255) << 24
        | max((dst & 0xff0000) - ((src & 0xff0000) >> 8) * srcAlpha, 65280) & 0xff0000
        | max((dst & 0xff00) - ((src & 0xff00) >> 8) * srcAlpha, 255) & 0xff00 | max((dst & 0xff) - ((src & 0xff) * srcAlpha >> 8), 0);
  }

  /**
   * Keeps, per channel, the larger of dst and the alpha-scaled source channel.
   */
  private static final int blendLighten(int dst, int src){
    int srcAlpha = (src & ~0xffffff) >>> 24;
    return min(((dst & ~0xffffff) >>> 24) + srcAlpha, 255) << 24 | max(dst & 0xff0000, ((src & 0xff0000) >> 8) * srcAlpha) & 0xff0000
        | max(dst & 0xff00, ((src & 0xff00) >> 8) * srcAlpha) & 0xff00 | max(dst & 0xff, (src & 0xff) * srcAlpha >> 8);
  }

  /**
   * Takes, per channel, the smaller of dst and the alpha-scaled source, then moves dst toward it
   * by srcAlpha through lerp, so a low source alpha darkens only a little.
   */
  private static final int blendDarken(int dst, int src){
    int srcAlpha = (src & ~0xffffff) >>> 24;
    return min(((dst & ~0xffffff) >>> 24) + srcAlpha, 255) << 24
        | lerp(dst & 0xff0000, min(dst & 0xff0000, ((src & 0xff0000) >> 8) * srcAlpha), srcAlpha) & 0xff0000
        | lerp(dst & 0xff00, min(dst & 0xff00, ((src & 0xff00) >> 8) * srcAlpha), srcAlpha) & 0xff00
        | lerp(dst & 0xff, min(dst & 0xff, (src & 0xff) * srcAlpha >> 8), srcAlpha);
  }

  /**
   * Shared by both constructors; filtering starts off.
   */
  private final void init(){
    smooth = false;
  }

  public Bitmap(){
    init();
  }

  /**
   * Keeps the given array itself, so writes made through drawScaled show up in the caller's array
   * and the caller's writes show up here.
   */
  public Bitmap(int[] pixels, int width, int height, int tag){
    init();
    this.pixels = pixels;
    this.width = width;
    this.height = height;
    this.tag = tag;
    index = -1;
  }

}
