/*
 * Builds a CompaniesAdapter in a bare activity with two companies and three projects and lays its
 * RecyclerView out by hand. It then checks the row count, the project that a click hands to the
 * SelectionListener, and the count after a company row is clicked. Every picked project is
 * collected in a list, so the test sees each selection the adapter reports.
 */
package workorder

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.companies.CompaniesAdapter
import app.companies.SelectProjectCompanyViewHolder
import app.companies.SelectProjectViewHolder
import app.companies.SelectionListener
import app.fleet2.Company2
import app.ticket.ProjectSummary
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Companies are listed with their projects, a company row folds its projects away, and a
 * tapped project is the one handed back.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectPickerTest {

    private val picked = mutableListOf<ProjectSummary>()

    private fun project(id: Int, name: String) = ProjectSummary().apply { projectId = id; projectName = name }

    /**
     * Company2 is filled through Gson from a JSON text with a Name key rather than through a
     * setter.
     */
    private fun company(name: String) = Gson().fromJson("{\"Name\":\"$name\"}", Company2::class.java)

    private fun layout(list: RecyclerView) {
        // A RecyclerView only binds view holders during layout, so without this exact 1080 by 1920
        // measure and layout, findViewHolderForAdapterPosition would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    @Test
    fun companyFoldsItsProjectsAndATappedProjectIsPicked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = CompaniesAdapter(activity, object : SelectionListener {
            override fun onProjectSelected(project: ProjectSummary) { picked += project }
            override fun onCompanySelected(company: Company2) = Unit
        })
        adapter.setCollapsible(true)
        adapter.setCompanies(listOf(
            company("Harbour Ltd").apply { filters = listOf(project(11, "Quay"), project(12, "Crane")) },
            company("Quarry AS").apply { filters = listOf(project(13, "Pit")) }))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        layout(list)
        assertEquals(6, adapter.itemCount)

        // Position 0 is Harbour Ltd's row and positions 1 and 2 are its projects Quay and Crane,
        // so position 2 holds Crane (id 12).
        val crane = list.findViewHolderForAdapterPosition(2) as SelectProjectViewHolder
        assertEquals("Crane", crane.title?.text.toString())
        crane.container!!.performClick()
        assertEquals(listOf(12), picked.map { it.projectId })

        (list.findViewHolderForAdapterPosition(0) as SelectProjectCompanyViewHolder).container!!.performClick()
        // Folding Harbour Ltd drops its two project rows, so the count goes from 6 to 4.
        assertEquals(4, adapter.itemCount)
    }
}
