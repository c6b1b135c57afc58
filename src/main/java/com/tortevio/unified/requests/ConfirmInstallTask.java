package com.tortevio.unified.requests;

import android.content.Context;

import org.koin.java.KoinJavaComponent;

import app.auth3.AuthRepository;
import app.task.DataEvent;

/**
 * Confirms the logged-in user's login on its server and stores the user data it answers in the
 * session, as the program does after a password login.
 */
public class ConfirmInstallTask extends DataEvent {

    public ConfirmInstallTask(Context context) {
        super(context);
    }

    @Override
    protected void runInBackground() {
        AuthRepository authRepository = KoinJavaComponent.get(AuthRepository.class);
        authRepository.updateLogin(null, null).blockingGet();
    }
}
