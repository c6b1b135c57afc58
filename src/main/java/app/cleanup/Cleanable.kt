package app.cleanup

/** The parsed-model contract of the parser, under this package's name. */
typealias Cleanable = parsing.Cleanable
