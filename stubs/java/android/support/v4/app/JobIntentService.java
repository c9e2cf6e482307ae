// Stands in for android.support.v4.app.JobIntentService (support library, not served):
// hands on to the framework's IntentService, which runs one job at a time on its worker thread.
package android.support.v4.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class JobIntentService extends IntentService {

    public JobIntentService() {
        super("JobIntentService");
    }

    /**
     * jobId is ignored here; the support library hands it to JobScheduler on Android 8 and later.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        context.startService(new Intent(work).setClass(context, cls));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onHandleWork(intent);
    }

    protected abstract void onHandleWork(Intent intent);
}
