/*
 * Shows the organisation hierarchy in a RecyclerView as flat rows: each top-level company followed
 * by its direct children. setCompanies and setSelectedCompany store their input and rebuild
 * visibleItems. The rebuild writes the selected and exported flags that onBindViewHolder reads to
 * set each row's checkmark, logo and expand icon. Taps go to the CompanySelectionListener, either
 * to expand a row or to pick a company.
 */
package organizations

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.fleet2.Company2
import app.ui.ListDividerDecoration

class CompaniesAdapter(
    private var context: Context,
    private val listener: CompanySelectionListener?
) : RecyclerView.Adapter<OrganizationCellViewHolder>() {
    private var companies: List<Company2> = emptyList()
    private var selectedCompany: Company2? = null
    private var visibleItems: MutableList<Company2> = mutableListOf()
    private var recyclerView: RecyclerView? = null

    /**
     * Each setter rebuilds from both stored values, so the result does not depend on which of the
     * two is called first.
     */
    fun setCompanies(value: List<Company2>) {
        this.companies = value
        rebuildVisibleItems()
    }

    fun setSelectedCompany(company: Company2?) {
        this.selectedCompany = company
        rebuildVisibleItems()
    }

    // Flattens each company and its direct children into one list
    private fun rebuildVisibleItems() {
        // For example, roots A (children A1, A2) and B give rows A, A1, A2, B. Roots get selected
        // false and children get selected true, written onto the Company2 objects themselves, and
        // exported is true only for the row whose id matches the selection.
        visibleItems.clear()
        companies.forEach { company ->
            visibleItems.add(company)
            company.selected = false
            company.exported = isSelected(company)
            company.children.forEach { child ->
                child.selected = true
                child.exported = isSelected(child)
                visibleItems.add(child)
            }
        }
    }

    private fun isSelected(company: Company2): Boolean {
        // Matches by companyId, not by identity; with no selection every row gets false.
        return selectedCompany != null && selectedCompany?.companyId == company.companyId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationCellViewHolder {
        return OrganizationCellViewHolder.create(context, parent)
    }

    override fun getItemCount() = visibleItems.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: OrganizationCellViewHolder, position: Int) {
        val company = visibleItems[position]
        holder.titleView.text = company.name

        if (company.selected) {
            holder.checkmark.visibility = View.VISIBLE
        } else {
            holder.checkmark.visibility = View.GONE
        }

        if (company.visible) {
            holder.rowLayout.visibility = View.VISIBLE
            holder.selectionIndicator.visibility = View.GONE
        } else {
            holder.rowLayout.visibility = View.GONE
            holder.selectionIndicator.visibility = View.VISIBLE
        }

        if (company.exported) {
            holder.logoView.visibility = View.VISIBLE
        } else {
            holder.logoView.visibility = View.INVISIBLE
        }

        // Handlers are set again on every bind because holders are reused for other companies. A
        // child row that has its own children expands when its content is tapped, and any other
        // row selects. For example, child A1 with children calls onExpand(A1), while root A calls
        // onCompanySelected(A).
        if (company.selected && company.children.isNotEmpty()) {
            holder.expandIcon.visibility = View.VISIBLE
            holder.contentLayout.setOnClickListener { listener?.onExpand(company) }
        } else {
            holder.expandIcon.visibility = View.INVISIBLE
            holder.contentLayout.setOnClickListener { listener?.onCompanySelected(company) }
        }

        holder.rowLayout.setOnClickListener { listener?.onCompanySelected(company) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(ListDividerDecoration(context))
        this.recyclerView = recyclerView
    }
}
