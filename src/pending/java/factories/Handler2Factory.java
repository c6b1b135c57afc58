/*
 * Constructs a Handler2 with no dependencies and ignores the resolver argument.
 */
package factories;

import components.InstanceFactory;
import components.Resolver;
import core.Handler2;

public final class Handler2Factory implements InstanceFactory {
    public static final Handler2Factory INSTANCE = new Handler2Factory();
    @Override
    public final Object create(Resolver resolver) {
        // A fresh Handler2 per call; this factory keeps no copy.
        return new Handler2();
    }

    private Handler2Factory() {
    }
}
