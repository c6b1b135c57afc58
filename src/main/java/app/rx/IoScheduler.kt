package app.rx

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The scheduler that uploads and other blocking I/O subscribe on. */
object IoScheduler {
    fun scheduler(): Scheduler = Schedulers.io()
}
