/*
 * Routes between the passage screens. Each open call turns its input into JSON with Gson under a
 * private key, builds the target fragment with those arguments and shows it over the calling
 * fragment. The target screen later reads its input back with the matching get call. A put and its
 * get must use the same key, so a container written by putPassageZonesInput is not visible to
 * getPassageDetailsInput. goBack and navigateBack both hand off to the activity's back press.
 */
package app.tripdetails

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.i18n.openOver
import app.passage.PassageDetailsInputDataContainer
import app.passages.PassagesListInputContainer
import com.tortevio.unified.mvvm.mycarmodule.passagedetails.PassageDetailsFragment
import com.tortevio.unified.mvvm.mycarmodule.passageslist.PassagesListFragment
import com.tortevio.unified.mvvm.mycarmodule.passagezoneslist.PassageZonesListFragment
import com.google.gson.Gson
import passagezones.PassageZonesInputDataContainer

class PassageRouter {

    companion object PassageNavigator {

        private const val EXTRA_PASSAGE_DETAILS_INPUT_CONTAINER_KEY = "EXTRA_PASSAGE_DETAILS_INPUT_CONTAINER_KEY"
        private const val EXTRA_PASSAGE_ZONES_INPUT_CONTAINER_KEY = "EXTRA_PASSAGE_ZONES_INPUT_CONTAINER_KEY"
        private const val EXTRA_PASSAGES_LIST_INPUT_CONTAINER_KEY = "EXTRA_PASSAGES_LIST_INPUT_CONTAINER_KEY"

        /**
         * A null activity makes this a no-op, so a caller whose fragment has lost its activity can
         * pass the null straight in.
         */
        fun goBack(activity: Activity?) {
            activity?.onBackPressed()
        }

        /**
         * Gson returns null for a null JSON string, so a missing bundle or a missing key yields
         * null rather than an exception.
         */
        fun getPassageDetailsInput(args: Bundle?): PassageDetailsInputDataContainer? {
            val json = args?.getString(EXTRA_PASSAGE_DETAILS_INPUT_CONTAINER_KEY)
            return Gson().fromJson(json, PassageDetailsInputDataContainer::class.java)
        }

        fun getPassageZonesInput(args: Bundle?): PassageZonesInputDataContainer? {
            val json = args?.getString(EXTRA_PASSAGE_ZONES_INPUT_CONTAINER_KEY)
            return Gson().fromJson(json, PassageZonesInputDataContainer::class.java)
        }

        /**
         * Handles null the same way as getPassageDetailsInput, and an input stored as null also
         * comes back null.
         */
        fun getPassagesListInput(args: Bundle?):PassagesListInputContainer? {
            val json = args?.getString(EXTRA_PASSAGES_LIST_INPUT_CONTAINER_KEY)
            return Gson().fromJson(json, PassagesListInputContainer::class.java)
        }

        fun navigateBack(activity: Activity?) {
            activity?.onBackPressed()
        }

        /**
         * Shows targetFragment in fromFragment's container, over fromFragment (hidden, not removed), with a back
         * stack entry: the screen below stays started, so it hears the result that the screen on top posts (the
         * chosen zone, the refresh after a save) and closes that screen with goBack/navigateBack.
         */
        private fun replaceFragment(fromFragment: Fragment, targetFragment: Fragment) =
            fromFragment.openOver(targetFragment, fromFragment.id)

        /**
         * The fragment gets its arguments before it is shown, so its input is already in place
         * when it first reads them.
         */
        fun openPassageDetails(
            fromFragment: Fragment,
            passageDetailsInput: PassageDetailsInputDataContainer?
        ) {
            replaceFragment(
                fromFragment = fromFragment,
                targetFragment = PassageDetailsFragment().apply {

                    arguments = Bundle().apply {

                        putPassageDetailsInput(this, passageDetailsInput)
                    }
                })
        }

        fun openPassageZones(
            fromFragment: Fragment,
            passageZonesInput: PassageZonesInputDataContainer?
        ) {
            replaceFragment(
                fromFragment = fromFragment,
                targetFragment = PassageZonesListFragment().apply {

                    arguments = Bundle().apply {

                        putPassageZonesInput(this, passageZonesInput)
                    }
                })
        }

        /**
         * Works like openPassageDetails, but with a new PassagesListFragment and the list input.
         */
        fun openPassages(
            fromFragment: Fragment,
            passagesListInput: PassagesListInputContainer?
        ) {
            replaceFragment(
                fromFragment = fromFragment,
                targetFragment = PassagesListFragment().apply {

                    arguments = Bundle().apply {

                        putPassagesListInput(this, passagesListInput)
                    }
                })
        }

        /**
         * A null input is still written: Gson turns it into the text null, which
         * getPassageDetailsInput reads back as null. Either way the key is present.
         */
        fun putPassageDetailsInput(
            args: Bundle,
            passageDetailsInput: PassageDetailsInputDataContainer?
        ) {

            args.putString(
                EXTRA_PASSAGE_DETAILS_INPUT_CONTAINER_KEY,
                Gson().toJson(passageDetailsInput)
            )
        }

        fun putPassageZonesInput(
            args: Bundle,
            passageZonesInput: PassageZonesInputDataContainer?
        ) {

            args.putString(
                EXTRA_PASSAGE_ZONES_INPUT_CONTAINER_KEY,
                Gson().toJson(passageZonesInput)
            )
        }

        /**
         * Replaces any earlier value under the same key in args, so calling this twice keeps only
         * the last input.
         */
        fun putPassagesListInput(
            args: Bundle,
            passagesListInput: PassagesListInputContainer?
        ) {

            args.putString(
                EXTRA_PASSAGES_LIST_INPUT_CONTAINER_KEY,
                Gson().toJson(passagesListInput)
            )
        }
    }
}
