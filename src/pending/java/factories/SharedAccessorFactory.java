/*
 * Hands out whatever SharedAccessor's static getInstance returns instead of constructing one.
 */
package factories;

import components.InstanceFactory;
import components.Resolver;
import core.SharedAccessor;

public final class SharedAccessorFactory implements InstanceFactory {
    public static final SharedAccessorFactory INSTANCE = new SharedAccessorFactory();
    @Override
    public final Object create(Resolver resolver) {
        // The resolver is unused, so no dependencies are resolved here.
        return SharedAccessor.getInstance();
    }

    private SharedAccessorFactory() {
    }
}
