package app.fleet2

/**
 * The trip split a partner report is asked for (work, private, ...): the usage type the partner
 * calls take.
 */
typealias SplitType = UsageType
