// Stand-in for the Intercom support-chat SDK (a hosted service that can't be had here): keeps the
// identified user, its attributes and the unread count in memory; the messenger shows nothing.
package io.intercom.android.sdk;

import android.app.Application;
import io.intercom.android.sdk.identity.Registration;
import java.util.ArrayList;
import java.util.List;

public class Intercom {
    public enum Visibility { VISIBLE, GONE }

    public interface UnreadConversationCountListener { void onCountUpdate(int unreadCount); }

    private static Intercom client;

    private Visibility inAppMessageVisibility = Visibility.VISIBLE;
    private String userHash;
    private Registration registration;
    private UserAttributes userAttributes;
    private int unreadConversationCount;
    private final List<UnreadConversationCountListener> listeners = new ArrayList<>();

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) client = new Intercom();
    }

    public static synchronized Intercom client() {
        if (client == null) throw new IllegalStateException("Intercom.initialize was not called");
        return client;
    }

    public void setInAppMessageVisibility(Visibility visibility) { inAppMessageVisibility = visibility; }

    public int getUnreadConversationCount() { return unreadConversationCount; }

    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        listeners.add(listener);
        listener.onCountUpdate(unreadConversationCount);
    }

    public void handlePushMessage() { }

    public void setUserHash(String userHash) { this.userHash = userHash; }

    public void loginIdentifiedUser(Registration registration, IntercomStatusCallback callback) {
        // Only a null registration or a missing user id fails here, and the callback runs at once;
        // the Intercom SDK also accepts an email-only registration and answers after a network
        // call.
        if (registration == null || registration.getUserId() == null) {
            callback.onFailure(new IntercomError(400, "No user id"));
            return;
        }
        this.registration = registration;
        callback.onSuccess();
    }

    public void updateUser(UserAttributes attributes) { updateUser(attributes, null); }

    public void updateUser(UserAttributes attributes, IntercomStatusCallback callback) {
        if (registration == null) {
            if (callback != null) callback.onFailure(new IntercomError(401, "No user logged in"));
            return;
        }
        userAttributes = attributes;
        if (callback != null) callback.onSuccess();
    }

    /**
     * Shows nothing here; the Intercom SDK opens its messenger screen.
     */
    public void present() { }

    public void logout() {
        registration = null;
        userAttributes = null;
        userHash = null;
        unreadConversationCount = 0;
        listeners.clear();
    }
}
