/*
 * Builds a Wrapper around the SharedAccessor the resolver supplies for that type.
 */
package factories;

import components.InstanceFactory;
import components.Resolver;
import core.SharedAccessor;
import core.Wrapper;

public final class WrapperFactory implements InstanceFactory {
    public static final WrapperFactory INSTANCE = new WrapperFactory();
    @Override
    public final Object create(Resolver resolver) {
        // Going through the resolver, not getInstance, gives Wrapper whatever is bound for
        // SharedAccessor.
        return new Wrapper(resolver.get(SharedAccessor.class));
    }

    private WrapperFactory() {
    }
}
