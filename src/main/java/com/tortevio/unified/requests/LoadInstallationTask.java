package com.tortevio.unified.requests;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

import java.util.List;

import app.auth3.AuthRepository;
import app.model4.ServerConfig;
import app.task.DataEvent;

/**
 * Logs the new user in with the stored user name and password, as the program's password login
 * does: the user's servers for these credentials, then the login on the first of them, which
 * makes it the session's server and user.
 */
public class LoadInstallationTask extends DataEvent {

    private final String userName;
    private final String password;

    public LoadInstallationTask(Context context, String userName, String password) {
        super(context);
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected void runInBackground() {
        AuthRepository authRepository = KoinJavaComponent.get(AuthRepository.class);
        List<ServerConfig> servers = authRepository.fetchServersByCredentials(userName, password).blockingGet();
        if (servers.isEmpty())
            throw new IllegalStateException("No server for " + userName);
        authRepository.login(userName, password, servers.get(0)).blockingGet();
    }
}
