package mq;

/**
 * A resource {@link kq.b_2} wrapping a {@link c_2}.
 */
public class e_2 extends kq.b_2<c_2> {
  public e_2(c_2 drawable) {
    super(drawable);
  }

  @Override
  public Class<c_2> d() {
    return c_2.class;
  }

  @Override
  public int a() {
    return d.i();
  }

  @Override
  public void b() {
    d.stop();
    d.k();
  }

  /**
   * Lets the first-frame bitmap prepare its drawing caches before the first draw.
   */
  @Override
  public void c() {
    d.e().prepareToDraw();
  }
}
