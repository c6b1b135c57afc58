package app.fleet2

/** The application module a link or help page belongs to. */
typealias AppModule = ApplicationModule
