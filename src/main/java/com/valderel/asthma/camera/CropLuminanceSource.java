/*
 * ZXing luminance source over the luminance bytes of a camera frame, exposing a width by height
 * window whose corner is at left, top. Rows, the whole matrix and a grey bitmap are all read from
 * yuvData, using dataWidth as the row stride.
 */
package com.valderel.asthma.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance source over a YUV data array from the camera, cropped to a
 * rectangle within the full data.
 */
public final class CropLuminanceSource extends LuminanceSource {

  private final byte[] yuvData;
  private final int dataWidth;
  private final int dataHeight;
  private final int left;
  private final int top;

  public CropLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
                             int width, int height) {
    super(width, height);

    // Rejects windows that run past the right or bottom edge; for example, dataWidth 640 with left
    // 600 and width 50 gives 650 > 640, which throws.
    if (left + width > dataWidth || top + height > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }

    this.yuvData = yuvData;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();
    // In the uncropped case the backing array itself is returned, so any change a caller makes
    // also alters yuvData.
    if (width == dataWidth && height == dataHeight) {
      return yuvData;
    }

    int len = width * height;
    byte[] matrix = new byte[len];
    // Start index of the window; for example, top 10, left 20 and dataWidth 640 give 6420.
    int inputOffset = top * dataWidth + left;

    // A full-width window is contiguous in memory, so a single copy of width*height bytes is
    // enough.
    if (width == dataWidth) {
      System.arraycopy(yuvData, inputOffset, matrix, 0, len);
      return matrix;
    }

    byte[] yuv = yuvData;
    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
      // Advances by the full data row, not the window width, to reach the start of the next window
      // row.
      inputOffset += dataWidth;
    }
    return matrix;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    // Reuses the caller's array when it is long enough and allocates otherwise, so the returned
    // array may be longer than width.
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // Offset of row y inside the window; for example, y 2, top 10, left 20 and dataWidth 640 give
    // 12*640+20 = 7700.
    int offset = (y + top) * dataWidth + left;
    System.arraycopy(yuvData, offset, row, 0, width);
    return row;
  }

  /**
   * Renders the cropped luminance data as an opaque grey-scale bitmap.
   */
  public Bitmap renderCroppedGreyscaleBitmap() {

    int width = getWidth();
    int height = getHeight();
    int[] pixels = new int[width * height];

    byte[] yuv = yuvData;
    int inputOffset = top * dataWidth + left;

    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      for (int x = 0; x < width; x++) {
        int grey = yuv[inputOffset + x] & 0xff;
        // Multiplying by 0x00010101 copies the grey byte into red, green and blue, and 0xff000000
        // sets full alpha.
        pixels[outputOffset + x] = 0xff000000 | (grey * 0x00010101);
      }
      inputOffset += dataWidth;
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

}
