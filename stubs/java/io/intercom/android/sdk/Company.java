// Stand-in for the Intercom SDK's company of a user (see Intercom.java).
package io.intercom.android.sdk;

public class Company {
    private final String companyId;
    private final String name;

    private Company(String companyId, String name) {
        this.companyId = companyId;
        this.name = name;
    }

    public String getCompanyId() { return companyId; }

    public String getName() { return name; }

    public static class Builder {
        private String companyId;
        private String name;

        public Builder withCompanyId(String companyId) { this.companyId = companyId; return this; }

        public Builder withName(String name) { this.name = name; return this; }

        public Company build() { return new Company(companyId, name); }
    }
}
