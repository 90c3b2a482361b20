/*
 * Runs a listener's background() on a worker thread through an AsyncTask, then its postExecute()
 * on the UI thread.
 */
package com.tormevex.listen;

import android.os.AsyncTask;
import android.util.Log;

import com.tormevex.base.util.AsyncTasks;

public class PlayThreadHelper {
    public static void startPlay(SuccessListener listener) {
        try {
            AsyncTasks.safeExecuteOnExecutor(new PlayTask(listener));
        } catch (Exception e) {
            Log.d("playthreadhelper", "fail to fetch data: ", e);

        }
    }

    static class PlayTask extends AsyncTask<Void, Void, Void> {
        private SuccessListener listener;

        public PlayTask(SuccessListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A cancelled task runs the empty onCancelled instead of the listener.
            if (isCancelled())
                onCancelled();
            else {
                listener.postExecute();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            listener.background();

            return null;
        }
    }

    public interface SuccessListener {
        void postExecute();

        void background();
    }

}
