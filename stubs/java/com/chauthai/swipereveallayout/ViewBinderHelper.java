// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (swipe-reveal-layout, served by no
// registry here). Keeps each row's open state and swipe lock by key, so a recycled layout shows
// the state of the row it is bound to.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openKeys = new HashSet<>();
    private final Set<String> lockedKeys = new HashSet<>();
    private boolean openOnlyOne;

    /**
     * No drag listener is attached here, unlike the library's bind, which records a user's swipe
     * as the row's state; here state changes only through openLayout and closeLayout.
     */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setLockDrag(false);
        if (openKeys.contains(id)) layout.open(false); else layout.close(false);
        layout.setLockDrag(lockedKeys.contains(id));
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void openLayout(String id) {
        if (lockedKeys.contains(id)) return;
        if (openOnlyOne) {
            for (String other : new HashSet<>(openKeys)) {
                if (!other.equals(id)) closeLayout(other);
            }
        }
        openKeys.add(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.open(true);
    }

    public void closeLayout(String id) {
        openKeys.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.close(true);
    }

    public void lockSwipe(String... ids) {
        for (String id : ids) {
            lockedKeys.add(id);
            SwipeRevealLayout layout = layouts.get(id);
            if (layout != null) layout.setLockDrag(true);
        }
    }

    public void unlockSwipe(String... ids) {
        for (String id : ids) {
            lockedKeys.remove(id);
            SwipeRevealLayout layout = layouts.get(id);
            if (layout != null) layout.setLockDrag(false);
        }
    }
}
