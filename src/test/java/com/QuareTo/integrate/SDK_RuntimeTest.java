/*
 * Checks that SDK_Runtime answers the menu key by starting the camera for a result, with a fixed
 * request code and output file. It then checks that delivering that result back reaches its
 * registered listener without an exception.
 */
package com.QuareTo.integrate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SDK_RuntimeTest {

    @Test
    public void menuKeyTakesAPhotoForResultAndTheResultReachesItsListener() {
        // setup() runs the activity through create, start and resume, so whatever those register
        // is already in place before the key press.
        SDK_Runtime activity = Robolectric.buildActivity(SDK_Runtime.class).setup().get();

        // Only the ACTION_DOWN event is sent, so the launch has to happen in onKeyDown itself.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

        // The shadow records the intent together with its request code. The result delivered below
        // is routed by that code.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(110, capture.requestCode);
        assertEquals(Uri.fromFile(new File("/sdcard/t/1.png")), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The registered listener reads the request and result codes from the event's arguments;
        // arguments of another shape would throw here.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }
}
