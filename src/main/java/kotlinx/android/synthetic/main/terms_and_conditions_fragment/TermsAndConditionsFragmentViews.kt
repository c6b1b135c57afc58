/*
 * Extension properties on Fragment reach a terms screen. It has a toolbar, a progress bar, and a
 * content block holding a WebView, a read-more button and an info block. It also has a confirm
 * block with a checkbox and description, an undo block with its button and progress bar, and a
 * buttons bar with cancel and OK, the OK button paired with its own progress bar. No reference is
 * kept, and each read resolves the view again through requireView().
 */
package kotlinx.android.synthetic.main.terms_and_conditions_fragment

import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.tortevio.vallevel.R

// View accessors for R.layout.terms_and_conditions_fragment: each looks its view up by id, through the
// fragment's view.

val Fragment.new_toolbar_view_id: Toolbar get() = requireView().findViewById(R.id.new_toolbar_view_id)
val Fragment.terms_and_conditions_progress_bar_id: ProgressBar get() = requireView().findViewById(R.id.terms_and_conditions_progress_bar_id)
val Fragment.terms_and_conditions_content_id: LinearLayout get() = requireView().findViewById(R.id.terms_and_conditions_content_id)
/**
 * Returns the live WebView each time. Content loaded or settings applied through one read stay on
 * the view, not on the accessor.
 */
val Fragment.terms_and_conditions_web_view_id: WebView get() = requireView().findViewById(R.id.terms_and_conditions_web_view_id)
val Fragment.terms_and_conditions_read_more_button_id: Button get() = requireView().findViewById(R.id.terms_and_conditions_read_more_button_id)
val Fragment.terms_and_conditions_info_block_id: LinearLayout get() = requireView().findViewById(R.id.terms_and_conditions_info_block_id)
val Fragment.terms_and_conditions_confirm_block_id: LinearLayout get() = requireView().findViewById(R.id.terms_and_conditions_confirm_block_id)
/**
 * isChecked is read from the view at call time, and no separate state is held here.
 */
val Fragment.terms_and_conditions_check_box_id: CheckBox get() = requireView().findViewById(R.id.terms_and_conditions_check_box_id)
val Fragment.terms_and_conditions_check_box_description_id: TextView get() = requireView().findViewById(R.id.terms_and_conditions_check_box_description_id)
val Fragment.terms_and_conditions_undo_block_id: LinearLayout get() = requireView().findViewById(R.id.terms_and_conditions_undo_block_id)
val Fragment.undoApproveActionButton: Button get() = requireView().findViewById(R.id.undoApproveActionButton)
val Fragment.terms_and_conditions_undo_approve_progress_bar_id: ProgressBar get() = requireView().findViewById(R.id.terms_and_conditions_undo_approve_progress_bar_id)
val Fragment.terms_and_conditions_buttons_bar_id: LinearLayout get() = requireView().findViewById(R.id.terms_and_conditions_buttons_bar_id)
val Fragment.cancelActionButton: Button get() = requireView().findViewById(R.id.cancelActionButton)
/**
 * okActionButton and terms_and_conditions_ok_progress_bar_id are separate lookups, so toggling one
 * does not change the other.
 */
val Fragment.okActionButton: Button get() = requireView().findViewById(R.id.okActionButton)
val Fragment.terms_and_conditions_ok_progress_bar_id: ProgressBar get() = requireView().findViewById(R.id.terms_and_conditions_ok_progress_bar_id)
