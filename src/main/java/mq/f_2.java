/*
 * Applies a bitmap transformation to a GIF. It runs the delegate on the first frame, wrapped in a
 * pool-backed BitmapResource, and hands the delegate and the transformed first frame to the
 * drawable. The drawable therefore carries the transformation itself. Equality, hash code and disk
 * cache key all come from the delegate, so two wrappers around equal transformations match for
 * caching.
 */
package mq;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public class f_2 implements Transformation<GifDrawable> {
  private final Transformation<Bitmap> b;

  public f_2(Transformation<Bitmap> delegate) {
    this.b = Preconditions.checkNotNull(delegate);
  }

  @Override
  public Resource<GifDrawable> transform(Context context, Resource<GifDrawable> resource, int outWidth, int outHeight) {
    GifDrawable drawable = resource.get();
    BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
    Bitmap firstFrame = drawable.getFirstFrame();
    Resource<Bitmap> bitmapResource = new BitmapResource(firstFrame, bitmapPool);
    Resource<Bitmap> transformed = b.transform(context, bitmapResource, outWidth, outHeight);
    // release the wrapper only when the transformation produced a new resource
    if (!bitmapResource.equals(transformed)) {
      bitmapResource.recycle();
    }

    Bitmap firstTransformedFrame = transformed.get();
    drawable.setFrameTransformation(b, firstTransformedFrame);
    // The same GIF resource is returned unchanged as an object; only the drawable's frame
    // transformation was replaced.
    return resource;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    b.updateDiskCacheKey(messageDigest);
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
