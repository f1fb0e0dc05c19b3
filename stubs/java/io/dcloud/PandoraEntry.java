/*
 * Stand-in for the launcher activity of DCloud's H5+ runtime (not served): it hands each
 * activity result to the listeners registered on the running app.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class PandoraEntry extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.obtainCurrentApp().callSysEventListener(ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }
}
