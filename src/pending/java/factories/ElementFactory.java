/*
 * Builds one CollectionHolder.Element that pairs the Source class with a resolver-supplied
 * provider of Provider.
 */
package factories;

import components.InstanceFactory;
import components.Resolver;
import provider.Provider;
import registry.CollectionHolder;
import registry.Source;

public final class ElementFactory implements InstanceFactory {
    public static final ElementFactory INSTANCE = new ElementFactory();
    @Override
    public final Object create(Resolver resolver) {
        // Elements like this one are what CollectionHolderFactory gathers through getAll.
        return new CollectionHolder.Element(Source.class, resolver.getProvider(Provider.class));
    }

    private ElementFactory() {
    }
}
