/*
 * Flattens a list of companies into one list of rows (company headers, their projects and
 * separators between companies) and binds each row to a matching view holder. setCompanies
 * rebuilds the rows at once, while the flag setters only store values that are read later, so
 * collapsible must be set before setCompanies to shape the first row list. Tapping a header in
 * collapsible mode flips the company's invoiced flag, rebuilds the rows and refreshes the whole
 * list. Otherwise taps on headers and projects go to the optional listener.
 */
package app.companies

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fleet2.Company2
import app.separator.SeparatorHolder
import app.ticket.ProjectSummary
import app.ui.ListDividerDecoration
import app.ui.holder.TicketGroupViewHolder
import com.tortevio.vallevel.R

class CompaniesAdapter(
    private val context: Context,
    private val listener: SelectionListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Source list; rows is always derived from it by rebuildRows.
     */
    private var companies: List<Company2> = emptyList()

    /**
     * Rebuilds rows but leaves notifying the RecyclerView to the caller.
     */
    fun setCompanies(value: List<Company2>) {
        companies = value
        rebuildRows()
    }

    private var showChildCompanies: Boolean = false

    /**
     * Only stored; read when a header is bound to decide the check icon.
     */
    fun setShowChildCompanies(value: Boolean) {
        showChildCompanies = value
    }

    private var collapsible: Boolean = false

    /**
     * Read both when rows are built and when headers are bound, so changing it after setCompanies
     * leaves the existing rows as they are until the next rebuild.
     */
    fun setCollapsible(value: Boolean) {
        collapsible = value
    }

    private var selectionEnabled: Boolean = false

    fun setSelectionEnabled(value: Boolean) {
        selectionEnabled = value
    }

    /**
     * Each entry pairs an object with its row type; item count, view type and binding all index
     * this list by position.
     */
    private var rows: ArrayList<SelectProjectTableDataHolder> = arrayListOf()

    private fun rebuildRows() {
        // A fresh list is assigned, so the previous rows are dropped entirely.
        rows = arrayListOf()
        companies.forEachIndexed { company_index: Int, company: Company2 ->
            var isEmpty = false
            // A company with a null name gets no header row, and its projects are tagged
            // projectWithoutCompany so they bind with a different left margin.
            if (company.name != null) {
                rows.add(SelectProjectTableDataHolder(company, SelectProjectType.company))
            } else {
                isEmpty = true
            }

            // Projects are hidden only when collapsing is enabled and invoiced is true; with
            // collapsible false the invoiced flag has no effect here.
            if (!collapsible || !company.invoiced) {
                company.filters.forEach { project ->
                    rows.add(
                        SelectProjectTableDataHolder(
                            project,
                            if (isEmpty) SelectProjectType.projectWithoutCompany else SelectProjectType.project
                        )
                    )
                }
            }

            // Separators go only between companies: three companies yield two separators, with
            // none after the last.
            if (company_index < companies.size - 1) {
                rows.add(SelectProjectTableDataHolder(null, SelectProjectType.separator))
            }
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        // The enum's int value is used as the view type and decoded again by fromValue in
        // onCreateViewHolder.
        return rows[position].type.value
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A divider decoration is added on every attach.
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val entry = rows[position]

        // Safe casts make each block act only when both the row object and the holder have the
        // expected types; separator rows carry null and skip both blocks.
        entry.anObject
            .let { it as? Company2 }
            ?.let { company ->
                (holder as? SelectProjectCompanyViewHolder)
                    ?.let {
                        it.label?.text = company.name

                        // The check icon shows only when child display is on and the company has
                        // at least one child.
                        if (showChildCompanies && company.children.size > 0) {
                            it.checkIcon?.visibility = View.VISIBLE
                        } else {
                            it.checkIcon?.visibility = View.GONE
                        }

                        if (collapsible) {
                            it.arrowIcon?.visibility = View.VISIBLE
                            // The row count changes when a company collapses or expands, so the
                            // rows are rebuilt and the whole data set is refreshed.
                            it.container?.setOnClickListener { view ->
                                company.invoiced = !company.invoiced

                                rebuildRows()
                                notifyDataSetChanged()
                            }

                            // The arrow image follows the current invoiced state, which is
                            // collapsed when true.
                            if (company.invoiced) {
                                it.arrowIcon?.setImageResource(R.drawable.header_collapsed)
                            } else {
                                it.arrowIcon?.setImageResource(R.drawable.header_expanded)
                            }
                        } else {
                            it.arrowIcon?.visibility = View.GONE
                            it.container?.setOnClickListener { view ->
                                listener?.onCompanySelected(company)
                            }
                        }
                    }
            }

        entry.anObject
            .let {  it as? ProjectSummary }
            ?.let { project ->
                (holder as? SelectProjectViewHolder)
                    ?.let {
                        it.title?.text = project.projectName
                        // The three task counts are shown as plain numbers on the buttons.
                        it.primaryButton?.text = project.unassignedTasksTotal.toString()
                        it.secondaryButton?.text = project.assignedTasksTotal.toString()
                        it.tertiaryButton?.text = project.completedTasksByMe.toString()

                        if (selectionEnabled) {
                            it.detailsContainer?.visibility = View.VISIBLE
                        } else {
                            it.detailsContainer?.visibility = View.GONE
                        }

                        // The indent depends on the row type: projects without a company header
                        // use their own margin dimension.
                        val marginInPixels: Int = when (entry.type) {
                            SelectProjectType.projectWithoutCompany ->
                                context.resources.getDimensionPixelSize(R.dimen.select_project_without_company_cell_margin_left)
                            else ->
                                context.resources.getDimensionPixelSize(R.dimen.select_project_cell_margin_left)
                        }

                        // Get the LayoutParams for the View
                        val marginLayoutParams = it.title?.layoutParams as ViewGroup.MarginLayoutParams
                        marginLayoutParams.leftMargin = marginInPixels
                        // Assigning the params back lets the view pick up the new left margin.
                        it.title?.layoutParams = marginLayoutParams

                        it.container?.setOnClickListener { view ->
                            listener?.onProjectSelected(project)
                        }
                    }
            }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any type not matched below falls back to a TicketGroupViewHolder.
        val type = SelectProjectType.fromValue(viewType)

        return when (type) {
            SelectProjectType.company ->
                SelectProjectCompanyViewHolder.create(
                    context,
                    parent
                )
            SelectProjectType.project ->
                SelectProjectViewHolder.create(
                    context,
                    parent
                )
            SelectProjectType.projectWithoutCompany ->
                SelectProjectViewHolder.create(
                    context,
                    parent
                )
            SelectProjectType.separator ->
                SeparatorHolder.create(
                    context,
                    parent
                )
            else ->
                TicketGroupViewHolder.create(
                    context,
                    parent
                )
        }

    }

    /**
     * The item id is the row position, so ids shift whenever rows are rebuilt.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private var recyclerView: RecyclerView? = null
}
