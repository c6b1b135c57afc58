package com.tortevio.unified.mvvm.mycarmodule.refuelingdetails

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Observes the value for [owner]'s lifetime, passing on the values that are not null (the refuelling screen's events). */
fun <T> LiveData<T>.observeNotNul(owner: LifecycleOwner, observer: (T) -> Unit) = observe(owner) { value -> value?.let(observer) }
