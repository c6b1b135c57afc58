package com.tortevio.unified.mvvm.myfleetmodule.myfleettodosfilter

import android.os.Bundle
import app.base.FragmentContainerActivity

class ValraLioTodosFilterActivity : FragmentContainerActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showFragment(MyFleetTodosFilterFragment())
  }
}
