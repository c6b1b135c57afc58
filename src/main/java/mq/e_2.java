/*
 * Wraps a GifDrawable as a Glide resource: its size comes from the drawable, recycling stops the
 * animation before releasing it, and initialization prepares the first frame for drawing.
 */
package mq;

import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * A resource {@link DrawableResource} wrapping a {@link GifDrawable}.
 */
public class e_2 extends DrawableResource<GifDrawable> {
  public e_2(GifDrawable drawable) {
    super(drawable);
  }

  @Override
  public Class<GifDrawable> getResourceClass() {
    return GifDrawable.class;
  }

  @Override
  public int getSize() {
    return drawable.getSize();
  }

  @Override
  public void recycle() {
    drawable.stop();
    drawable.recycle();
  }

  @Override
  public void initialize() {
    drawable.getFirstFrame().prepareToDraw();
  }
}
