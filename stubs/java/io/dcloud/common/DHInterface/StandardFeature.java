/*
 * Stand-in for the H5+ runtime's (not served) base class of a plug-in: the runtime creates the
 * class registered in assets/data/dcloud_properties.xml and calls its methods by action name.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public abstract class StandardFeature {

    public void onStart(Context context, Bundle savedInstanceState, String[] pathOfWidget) {
    }
}
