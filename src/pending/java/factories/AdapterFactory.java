/*
 * Builds a new Adapter on each create call, feeding it the ScopeConfig the resolver returns.
 */
package factories;

import adapter.Adapter;
import components.InstanceFactory;
import components.Resolver;
import core.ScopeConfig;

/**
 * Composition root registration.
 */
public final class AdapterFactory implements InstanceFactory {

    /**
     * Only instance, since the constructor is private.
     */
    public static final AdapterFactory INSTANCE = new AdapterFactory();

    @Override
    public final Object create(Resolver resolver) {
        return new Adapter(resolver.get(ScopeConfig.class));
    }

    private AdapterFactory() {
    }
}
