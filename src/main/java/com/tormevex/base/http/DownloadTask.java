package com.tormevex.base.http;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Executes one request in the background and reports on the main thread. The listener gets a
 * null response when the request failed or did not answer with a 2xx status. The client takes the
 * proxy from the system settings.
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {
    private final DownloadTaskListener listener;
    private String url;

    public DownloadTask(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadResponse doInBackground(HttpUriRequest... requests) {
        if (requests == null || requests.length == 0 || requests[0] == null) {
            return null;
        }
        HttpUriRequest request = requests[0];
        url = request.getURI().toString();
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().build();
        try {
            HttpResponse response = client.execute(request);
            DownloadResponse downloadResponse = new DownloadResponse(response);
            int status = downloadResponse.getStatusCode();
            if (status < 200 || status >= 300) {
                Log.d("downloadtask", "status " + status + " for " + url);
                return null;
            }
            return downloadResponse;
        } catch (Exception e) {
            Log.d("downloadtask", "fail to download " + url, e);
            return null;
        } finally {
            try {
                client.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(DownloadResponse response) {
        if (listener != null) {
            listener.onComplete(url, response);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onComplete(url, null);
        }
    }

    public interface DownloadTaskListener {
        void onComplete(String url, DownloadResponse response);
    }
}
