/*
 * Stand-in for the application class of DCloud's H5+ runtime (not served).
 */
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
