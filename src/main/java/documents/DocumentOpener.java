/*
 * Downloads a document from the documents list and opens it in another app. open starts a
 * DownloadTask, which shows loadingLayout on the UI thread and runs download on a background
 * thread. It then hides the layout and either passes the saved file to view or shows a failure
 * toast. download writes into the cache "documents" folder and view exposes that file through a
 * FileProvider content URI, so both rely on the same folder.
 */
package documents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tortevio.vallevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.model2.JournalNote;
import support.SystemInfo;

/**
 * Opens a document of the documents list: downloads it from the server's DocumentDownload.ashx
 * into the app's cache (res/xml/document_paths) while the loading layout shows, then hands it to
 * a viewer app.
 */
public class DocumentOpener {

    private final Activity activity;
    private final LinearLayout loadingLayout;

    public DocumentOpener(Activity activity, LinearLayout loadingLayout) {
        this.activity = activity;
        this.loadingLayout = loadingLayout;
    }

    /** The document's file id is its createdAt, its file name its subtitle (DocumentListParser). */
    public void open(JournalNote document) {
        new DownloadTask(document).execute();
    }

    File download(JournalNote document) throws IOException {
        SystemInfo system = new SystemInfo();
        // The server base is the account id. The device id is URL-encoded as userCode, and the
        // document's createdAt is sent as fileId.
        String url = system.getAccountId() + "/ExternalServices/DocumentDownload.ashx?userCode="
                + URLEncoder.encode(system.getDeviceId(), "UTF-8") + "&fileId=" + document.getCreatedAt();
        File dir = new File(activity.getCacheDir(), "documents");
        dir.mkdirs();
        // getName drops any directory part of the subtitle, so a subtitle of "a/b/report.pdf" is
        // saved as documents/report.pdf, and a later document with the same name overwrites it.
        File file = new File(dir, new File(document.getSubtitle()).getName());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 becomes an IOException, which DownloadTask turns into a null
            // result and the failure toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection.disconnect();
        }
        return file;
    }

    void view(File file) {
        // getUriForFile throws IllegalArgumentException unless a FileProvider is registered under
        // this authority with a path covering the file's folder.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".documents", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // Without this grant the viewer app couldn't read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.document_no_viewer, Toast.LENGTH_SHORT).show();
        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, File> {
        private final JournalNote document;

        DownloadTask(JournalNote document) {
            this.document = document;
        }

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                return download(document);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            loadingLayout.setVisibility(View.GONE);
            if (file != null)
                view(file);
            else
                Toast.makeText(activity, R.string.document_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
