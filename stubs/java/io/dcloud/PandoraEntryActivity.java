/*
 * Stand-in for the activity of DCloud's H5+ runtime (not served) that shows the H5 app; like the
 * launcher, it hands activity results to the running app's listeners.
 */
package io.dcloud;

public class PandoraEntryActivity extends PandoraEntry {
}
