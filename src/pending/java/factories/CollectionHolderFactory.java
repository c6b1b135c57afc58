/*
 * Collects every CollectionHolder.Element the resolver can supply and wraps that set in a new
 * CollectionHolder on each create call.
 */
package factories;

import components.InstanceFactory;
import components.Resolver;
import java.util.Set;
import registry.CollectionHolder;

public final class CollectionHolderFactory implements InstanceFactory {
    public static final CollectionHolderFactory INSTANCE = new CollectionHolderFactory();
    @Override
    public final Object create(Resolver resolver) {
        // The set is raw, so element types are unchecked; an empty set still yields a holder.
        Set instances = resolver.getAll(CollectionHolder.Element.class);
        return new CollectionHolder(instances);
    }

    private CollectionHolderFactory() {
    }
}
