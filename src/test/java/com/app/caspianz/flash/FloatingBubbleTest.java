/*
 * Checks the floating bubble service on Robolectric. start sets the flash feature and starts the
 * service, bubbles reads the views the service added to the window manager, and touch feeds the
 * bubble screen-level touches. The tests follow the bubble's layout position as it is dragged and
 * tapped, and read the flash mode through the camera helpers shared with MainActivityTest.
 * torchOff runs before each test so that every test begins with the torch off.
 */
package com.app.caspianz.flash;

import static com.app.caspianz.flash.MainActivityTest.NO_FLASH;
import static com.app.caspianz.flash.MainActivityTest.field;
import static com.app.caspianz.flash.MainActivityTest.idle;
import static com.app.caspianz.flash.MainActivityTest.torchOff;
import static com.app.caspianz.flash.MainActivityTest.torch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets the flash mode, since Robolectric keeps it across Camera.open calls and a torch
        // left on by another test would break the OFF checks.
        torchOff();
    }

    /**
     * Lists the views added through the window manager; the tests take the first one as the
     * bubble, so the service must add it while starting.
     */
    private List<View> bubbles() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private ServiceController<FloatingBubble> start(boolean hasFlash) {
        // The feature flag must be set before the service is created, because the no-flash test
        // expects a tap to only show a toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        // Runs create and then startCommand with flags 0 and start id 1, the same steps the system
        // takes for a started service.
        return Robolectric.buildService(FloatingBubble.class).create().startCommand(0, 1);
    }

    /** x and y are screen points; the finger stays on the bubble, which follows it. */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Sets the view-relative point to 0,0 while the raw coordinates keep x and y, so the
        // bubble has to move by raw screen deltas.
        event.setLocation(0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bubble_isDrawnDraggedAndTappedToToggleTorch_thenRemoved() throws Exception {
        ServiceController<FloatingBubble> service = start(true);
        ImageView bubble = (ImageView) bubbles().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(R.drawable.fl, shadowOf(bubble.getDrawable()).getCreatedFromResId());
        assertEquals(0, params.x);
        assertEquals(100, params.y);

        // Drag from (50,60) to (130,40): the deltas 80 and -20 take the bubble from (0,100) to
        // (80,80), and releasing after a drag must leave the torch off.
        touch(bubble, MotionEvent.ACTION_DOWN, 50, 60);
        touch(bubble, MotionEvent.ACTION_MOVE, 130, 40);
        touch(bubble, MotionEvent.ACTION_UP, 130, 40);
        idle();
        assertEquals(80, params.x);
        assertEquals(80, params.y);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        // A new press measures deltas from its own point: (10,10) to (20,30) adds 10 and 20,
        // giving (90,100).
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 20, 30);
        assertEquals(90, params.x);
        assertEquals(100, params.y);

        // A release only 2 and 1 points from the press counts as a tap and lights the torch,
        // unlike the drag above.
        touch(bubble, MotionEvent.ACTION_DOWN, 90, 100);
        touch(bubble, MotionEvent.ACTION_UP, 92, 101);
        idle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());
        // performClick toggles the torch in the same way as the tap, turning it off and then on
        // again.
        bubble.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        bubble.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());

        // Keeps the service's camera before destroy so that its release can be checked afterwards.
        Camera camera = (Camera) field(service.get(), "camera");
        service.destroy();
        assertTrue(bubbles().isEmpty());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void tapWithoutFlash_showsToastAndLeavesCamera() {
        // Without the flash feature the bubble is still shown, and a tap only shows the no-flash
        // toast.
        start(false);
        ImageView bubble = (ImageView) bubbles().get(0);
        bubble.performClick();
        assertEquals(NO_FLASH, ShadowToast.getTextOfLatestToast());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
    }
}
