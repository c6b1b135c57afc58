package mq;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Hands out bitmaps from a bitmap pool and arrays from an optional array pool.
 */
public final class b_2 implements GifDecoder.BitmapProvider {
  private final BitmapPool a;
  private final ArrayPool b;

  public b_2(BitmapPool bitmapPool, ArrayPool arrayPool) {
    this.a = bitmapPool;
    this.b = arrayPool;
  }

  @Override
  public void release(Bitmap bitmap) {
    a.put(bitmap);
  }

  /**
   * Without an array pool, obtainByteArray and obtainIntArray allocate a new array on every call.
   */
  @Override
  public byte[] obtainByteArray(int size) {
    if (b == null) {
      return new byte[size];
    }

    return b.get(size, byte[].class);
  }

  @Override
  public Bitmap obtain(int width, int height, Bitmap.Config config) {
    return a.getDirty(width, height, config);
  }

  @Override
  public int[] obtainIntArray(int size) {
    if (b == null) {
      return new int[size];
    }

    return b.get(size, int[].class);
  }

  /**
   * Without an array pool, the array releases drop the array.
   */
  @Override
  public void release(byte[] bytes) {
    if (b == null) {
      return;
    }

    b.put(bytes);
  }

  @Override
  public void release(int[] ints) {
    if (b == null) {
      return;
    }

    b.put(ints);
  }
}
