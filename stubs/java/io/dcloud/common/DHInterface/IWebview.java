/*
 * Stand-in for the H5+ runtime's (not served) web view that calls a plug-in; the host hands it in.
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {

    Context getContext();

    Activity getActivity();
}
