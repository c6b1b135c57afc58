package mq;

import android.content.Context;
import android.graphics.Bitmap;

import java.security.MessageDigest;

/**
 * Applies a bitmap transformation to the first frame and keeps the same drawable resource.
 */
public class f_2 implements xp.j_2<c_2> {
  private final xp.j_2<Bitmap> b;

  public f_2(xp.j_2<Bitmap> delegate) {
    this.b = vq.j_2.d(delegate);
  }

  @Override
  public aq.c_2<c_2> a(Context context, aq.c_2<c_2> resource, int outWidth, int outHeight) {
    c_2 drawable = resource.get();
    bq.d_2 bitmapPool = up.e_2.c(context).f();
    Bitmap firstFrame = drawable.e();
    aq.c_2<Bitmap> bitmapResource = new iq.d_2(firstFrame, bitmapPool);
    aq.c_2<Bitmap> transformed = b.a(context, bitmapResource, outWidth, outHeight);
    // release the wrapper only when the transformation produced a new resource
    if (!bitmapResource.equals(transformed)) {
      bitmapResource.b();
    }

    Bitmap firstTransformedFrame = transformed.get();
    // Stores the delegate and its first-frame output on the drawable; the input resource is
    // changed in place and returned.
    drawable.m(b, firstTransformedFrame);
    return resource;
  }

  /**
   * The digest, equals and hashCode all depend only on the delegate, which keeps them consistent.
   */
  @Override
  public void b(MessageDigest messageDigest) {
    b.b(messageDigest);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof f_2) {
      f_2 other = (f_2) o;
      return b.equals(other.b);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return b.hashCode();
  }
}
