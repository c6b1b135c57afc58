/*
 * Lists documents fetched from the network and opens the one the user taps. onCreate binds the
 * refresh button and loading indicator, then starts a FetchAssetsTask that reports back through
 * the RequestListener callbacks. onRequestSucceeded parses the result into documents and rebuilds
 * the ListView. A tap stores the item in selectedDocument and runs checkPermissionsAndOpen, which
 * either hands it to DocumentOpener or launches PermissionPromptActivity with request code 300; an
 * OK result from that prompt reruns the same check, so the document opens only once no permission
 * is missing.
 */
package com.tortevio.unified.activities.document;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortevio.vallevel.R;
import com.tortevio.unified.AppState;
import com.tortevio.unified.CrashReportHandler;
import com.tortevio.unified.activities.PermissionPromptActivity;

import base.BaseActivity;

import app.task.DataEvent;
import app.task.RequestListener;
import app.task.FetchAssetsTask;

import app.model2.JournalNote;

import json.DocumentListParser;

import java.util.ArrayList;
import java.util.List;

import results.DocumentListResult;

import app.journal.adapters.DocumentListAdapter;

import app.util.NetworkUtils;

import documents.DocumentOpener;

public class DocumentListActivity extends BaseActivity implements RequestListener
{
    /**
     * The load in flight, kept so a refresh can cancel it before starting another.
     */
    private FetchAssetsTask loadTask;

    private LinearLayout loadingLayout;

    /**
     * Parsed result of the last successful load; populateList returns early while it is null.
     */
    private DocumentListResult documents;
    /**
     * Set on each list tap and read again when the permission prompt returns OK.
     */
    JournalNote selectedDocument;
    DocumentOpener documentOpener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_list_activity);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));

        // setupRefreshButton has to run before loadDocuments because it assigns loadingLayout,
        // which the request callbacks and DocumentOpener use.
        setupRefreshButton();
        loadDocuments();

        documentOpener = new DocumentOpener(this, loadingLayout);
    }

    private void loadDocuments()
    {
        if(NetworkUtils.isConnected(getApplicationContext()))
        {
            // An AsyncTask runs only once, so each refresh cancels any unfinished load and starts
            // a new task; cancel(true) also interrupts a running worker thread.
            if (loadTask != null &&
                    loadTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                loadTask.cancel(true);
            }

            loadTask = new FetchAssetsTask(this);
            loadTask.execute();
        }
        else
        {
            onNoNetwork();
        }
    }

    private void onNoNetwork() {
    }

    @Override
    public void onRequestEnded(DataEvent inEVent)
    {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestSucceeded(DataEvent incomingEvent)
    {
        // The cast relies on the event being the FetchAssetsTask started in loadDocuments, the
        // only task this activity creates.
        documents = DocumentListParser.parse(((FetchAssetsTask)incomingEvent).getResult());

        populateList();

        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestStarted(DataEvent inEVent)
    {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void setupRefreshButton()
    {
        ImageButton refreshButton = (ImageButton) findViewById(R.id.btnRefresh);
        // PorterDuff CLEAR erases the button's background drawable whatever color is given,
        // leaving only the icon, which the next line tints.
        refreshButton.getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.CLEAR);
        refreshButton.setColorFilter(getResources().getColor(R.color.DarkGrayColor));

        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadDocuments();
            }
        });

        loadingLayout = (LinearLayout) findViewById(R.id.loading_indicator_layout);
        loadingLayout.setVisibility(View.GONE);
    }

    private void populateList()
    {
        if (documents == null) {
            return;
        }
        Resources appResources = getResources();

        ListView listView = (ListView) findViewById(R.id.listViewDocumentList);
        // populateList runs after every successful refresh, so the header is added only the first
        // time; it is not selectable, and ListView shifts item positions by one for it.
        if (listView.getHeaderViewsCount() < 1)
            listView.addHeaderView(getLayoutInflater().inflate(R.layout.document_list_header, null), null, false);

        DocumentListAdapter adapter = new DocumentListAdapter(getApplicationContext());

        adapter.setDocuments(documents.getDocuments());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getItemAtPosition goes through the header-aware adapter, so position 1 yields
                // the first document rather than the header.
                selectedDocument = (JournalNote)parent.getItemAtPosition(position);
                checkPermissionsAndOpen();
            }
        });

        listView.setAdapter(adapter);
    }

    private void checkPermissionsAndOpen() {
        List<String> permissionsToCheck = new ArrayList<String>();
        // Storage permissions are checked only below API 33 (TIRAMISU); from 33 on the list stays
        // empty and the document opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if ( !AppState.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsToCheck.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if ( !AppState.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsToCheck.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Example: below API 33 with only read access missing, the prompt receives a one-element
        // array holding READ_EXTERNAL_STORAGE.
        if (permissionsToCheck.size() > 0) {
            Bundle propList = new Bundle();
            propList.putStringArray("kPermissionIdKey",
                    permissionsToCheck.toArray(new String[permissionsToCheck.size()]));

            Intent promptIntent = new Intent(this, PermissionPromptActivity.class);
            promptIntent.putExtras(propList);
            // Request code 300 is the value onActivityResult matches.
            startActivityForResult(promptIntent, 300);
        } else {
            documentOpener.open(selectedDocument);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check permission result
        if (requestCode == 300 && resultCode == RESULT_OK) {
            // Rerunning the check instead of opening directly means an OK result with permissions
            // still missing prompts again; any other result leaves the document unopened.
            checkPermissionsAndOpen();
        }
    }
}
