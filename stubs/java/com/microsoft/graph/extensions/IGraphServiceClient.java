// Stand-in for the old Microsoft Graph Android SDK: the client's entry, the signed-in user.
package com.microsoft.graph.extensions;

public interface IGraphServiceClient {
    GraphServiceClient.RequestBuilder<User> getMe();
}
