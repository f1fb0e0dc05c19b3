package com.hs.android.landapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.hs.android.landapp.activity.MyPandoraEntryActivity;
import com.hs.android.landapp.db.bean.FileStatus;
import com.hs.android.landapp.db.bean.FileUpload;
import com.hs.android.landapp.db.dao.FileUploadDao;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for tests and the example: the web view a page calls through, and the running
 * of the services that the app asked to start.
 */
public class PageHost {

    /**
     * Starts the launcher activity on a device that has granted the install permission.
     */
    public static Activity launch() {
        // Without this grant the launcher opens the unknown-sources settings and finishes instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        return Robolectric.buildActivity(MyPandoraEntryActivity.class).setup().get();
    }

    public static IWebview webview(final Activity activity) {
        // Gives the plugin the launched activity both as its context and as its activity.
        return new IWebview() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };
    }

    /**
     * Runs each service the app asked to start, as Android would, and waits until the started
     * IntentServices have stopped and no FILE_UPLOAD row is still waiting, compressing or
     * uploading.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        List<Service> services = new ArrayList<>();
        Intent intent;
        // Drains the started-service queue. Each intent is taken once, so a later call only runs
        // services started since then.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startCommand(0, 1) means no flags and start id 1, as for a first start.
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
        // Allows up to 120 s; past that the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 120_000;
        while (!settled(services)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the started services did not finish");
            }
            Thread.sleep(50);
        }
    }

    private static boolean settled(List<Service> services) {
        for (Service service : services) {
            // Only IntentServices are waited for; any other service counts as done once started.
            if (service instanceof android.app.IntentService && !shadowOf(service).isStoppedBySelf()) {
                return false;
            }
        }
        FileUploadDao dao = HSApplication.getInstance().getDaoSession().getFileUploadDao();
        // Drops cached entities so loadAll reads the statuses the services wrote, not stale
        // copies.
        dao.detachAll();
        for (FileUpload row : dao.loadAll()) {
            FileStatus status = row.getStatus();
            // These three statuses mean work is still pending; every other status is final.
            if (FileStatus.INIT.equals(status) || FileStatus.COMPRESS_ING.equals(status) || FileStatus.UPLOADING.equals(status)) {
                return false;
            }
        }
        return true;
    }
}
