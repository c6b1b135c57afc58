/*
 * Creates a Collector that is given a provider for Handler2 instead of a resolved Handler2.
 */
package factories;

import components.InstanceFactory;
import components.Resolver;
import core.Collector;
import core.Handler2;

public final class CollectorFactory implements InstanceFactory {
    public static final CollectorFactory INSTANCE = new CollectorFactory();
    @Override
    public final Object create(Resolver resolver) {
        // When Handler2 is actually built is left to the provider the resolver returns.
        return new Collector(resolver.getProvider(Handler2.class));
    }

    private CollectorFactory() {
    }
}
