package tripsapprove

/**
 * Carries the description messages from ApproveMessageBuilder together with the phrases to
 * highlight.
 */
data class TripsApproveMessageContainer(val approvingDescriptions: List<String>, val highlightedPhrases: List<String>)
