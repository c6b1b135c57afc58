/*
 * Hosts the login screen by handing a new LoginFragment to the inherited fragment container after
 * base creation.
 */
package com.tortevio.unified.mvvm.authentication.login

import android.os.Bundle
import app.base.FragmentContainerActivity

class LoginActivity : FragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(LoginFragment())
    }
}
