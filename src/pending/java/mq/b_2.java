package mq;

import android.graphics.Bitmap;

/**
 * Hands out bitmaps from a bitmap pool and arrays from an optional array pool.
 */
public final class b_2 implements wp.a_2.a_3 {
  private final bq.d_2 a;
  private final bq.b_2 b;

  public b_2(bq.d_2 bitmapPool, bq.b_2 arrayPool) {
    this.a = bitmapPool;
    this.b = arrayPool;
  }

  @Override
  public void a(Bitmap bitmap) {
    a.c(bitmap);
  }

  /**
   * Without an array pool, b and d allocate a new array on every call.
   */
  @Override
  public byte[] b(int size) {
    if (b == null) {
      return new byte[size];
    }

    return b.c(size, byte[].class);
  }

  @Override
  public Bitmap c(int width, int height, Bitmap.Config config) {
    return a.d(width, height, config);
  }

  @Override
  public int[] d(int size) {
    if (b == null) {
      return new int[size];
    }

    return b.c(size, int[].class);
  }

  /**
   * Without an array pool, e and f drop the array.
   */
  @Override
  public void e(byte[] bytes) {
    if (b == null) {
      return;
    }

    b.put(bytes);
  }

  @Override
  public void f(int[] ints) {
    if (b == null) {
      return;
    }

    b.put(ints);
  }
}
