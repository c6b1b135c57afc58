// Stand-in for the Intercom SDK's user attributes (see Intercom.java): the values given, by name.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) { this.attributes = attributes; }

    public Map<String, Object> toMap() { return new HashMap<>(attributes); }

    public static class Builder {
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withName(String name) { attributes.put("name", name); return this; }

        public Builder withEmail(String email) { attributes.put("email", email); return this; }

        public Builder withPhone(String phone) { attributes.put("phone", phone); return this; }

        public Builder withLanguageOverride(String language) { attributes.put("language_override", language); return this; }

        public Builder withCompany(Company company) { attributes.put("company", company); return this; }

        public Builder withCustomAttributes(Map<String, ?> custom) {
            if (custom != null) attributes.putAll(custom);
            return this;
        }

        public UserAttributes build() { return new UserAttributes(attributes); }
    }
}
