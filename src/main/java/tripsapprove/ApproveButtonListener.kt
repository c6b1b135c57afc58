/*
 * Callbacks through which ApproveButtonPresenter reports a restyled button or an unspecified
 * approval state.
 */
package tripsapprove

interface ApproveButtonListener {
    fun onButtonUpdated(approveButtonPresenter: ApproveButtonPresenter)

    fun onUnspecifiedState(approveButtonPresenter: ApproveButtonPresenter)
}
