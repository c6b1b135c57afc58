/*
 * A list row that shows a localized score label and a score string. createViewHolder keeps the
 * holder it creates, and bind always draws into that kept holder rather than the one passed in.
 * setScoreValue only stores the text, which appears at the next bind, and bindScore does nothing
 * until a holder exists.
 */
package drivingbehavior

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.i18n.normalize
import app.list.items.ListItemModel

class ScoreAdapter(): ListItemModel(){

    private var scoreValue: String? = null
    lateinit var context: Context
    lateinit var scoreHolder: ScoreViewHolder

    override fun bind(holder: RecyclerView.ViewHolder, position: Int) {
        bindScore()
    }

    private fun bindScore() {
        if (!::scoreHolder.isInitialized)
            return

        scoreHolder.labelText.text = "driving_behavior_score".normalize()
        scoreHolder.valueText.text = scoreValue
    }


    fun setScoreValue(scoreValue: String?){
        this.scoreValue = scoreValue
    }


    override fun createViewHolder(context: Context, parent: ViewGroup, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.ViewHolder {
        this.context = context
        this.scoreHolder = ScoreViewHolder.create(context, parent)
        return scoreHolder
    }

}
