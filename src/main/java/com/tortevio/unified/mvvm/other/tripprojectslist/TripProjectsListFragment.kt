/*
 * Shows a selectable list of projects for a trip, driven by ProjectsViewModel. The caller passes
 * an optional preselected project id through the fragment arguments. Once the view exists, the
 * fragment observes the view model's events, opens the matching dialog for each, and forwards the
 * chosen project to the activity-scoped TripDetailsViewModel.
 */
package com.tortevio.unified.mvvm.other.tripprojectslist

import android.os.Bundle
import android.view.View
import com.tortevio.unified.mvvm.common.selectoption.SelectOptionsListFragment
import dialogs.DialogHost
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.projects.ProjectsViewModel
import app.tripdetails.TripDetailsViewModel

class TripProjectsListFragment : SelectOptionsListFragment<ProjectsViewModel>(ProjectsViewModel::class) {

    companion object {
        fun newInstance(projectId: Int?) = TripProjectsListFragment().apply {
            arguments = Bundle().apply {
                // A Bundle cannot hold a null Int, so a null id is stored as -1.
                putInt("EXTRA_TRIP_PROJECTS_LIST_PROJECT_ID_KEY", projectId ?: -1)
            }
        }
    }

    val dialogs: DialogHost by inject()

    val tripViewModel: TripDetailsViewModel by activityViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        // If arguments are missing this passes null; otherwise it passes the stored id, which may
        // be -1.
        viewModel.setSelectedId(arguments?.getInt("EXTRA_TRIP_PROJECTS_LIST_PROJECT_ID_KEY"))
        viewModel.initState()
    }

    private fun observeViewModel() = viewModel.run {
        selectedProject.observe(viewLifecycleOwner) {
            // The selection goes to the activity-scoped view model, so it outlives this fragment.
            tripViewModel.setTrip(it)
        }
        dismissEvent.observe(viewLifecycleOwner) {
            dialogs.showInputDialog(
                requireContext(),
                { projectName -> selectProjectByName(projectName) },
                null
            )
        }
        editProjectEvent.observe(viewLifecycleOwner) { projectInfo ->
            projectInfo?.let {
                // The dialog is prefilled with the current name, or an empty string when the
                // project has none.
                dialogs.showTextInputDialog(
                    requireContext(),
                    projectInfo.name ?: "",
                    action = null,
                    input = { newProjectName -> validateRename(projectInfo, newProjectName) }
                )
            }
        }
        projectSelectEvent.observe(viewLifecycleOwner) { projectInfo ->
            projectInfo?.let {
                // The first callback confirms the selection and the second does nothing.
                dialogs.showOptionsDialog(
                    requireContext(),
                    { selectProject(projectInfo) },
                    {}
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
