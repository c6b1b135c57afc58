// Stand-in for the old Microsoft Graph Android SDK: a directory object of a reply.
package com.microsoft.graph.extensions;

import com.google.gson.JsonObject;

public class DirectoryObject {
    public String id;
    /** Every field of the reply, as it came. */
    public transient JsonObject additionalDataManager = new JsonObject();
}
