package fleet

/** A company (app.fleet2.Company2), as the device and tool screens name it. */
typealias Company = app.fleet2.Company2
