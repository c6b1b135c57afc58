/*
 * Creates a Provider bound to the ScopeConfig the resolver returns.
 */
package factories;

import components.InstanceFactory;
import components.Resolver;
import core.ScopeConfig;
import provider.Provider;

public final class ProviderFactory implements InstanceFactory {
    public static final ProviderFactory INSTANCE = new ProviderFactory();
    @Override
    public final Object create(Resolver resolver) {
        // Each call yields a new Provider; whether ScopeConfig is shared depends on the resolver.
        return new Provider(resolver.get(ScopeConfig.class));
    }

    private ProviderFactory() {
    }
}
