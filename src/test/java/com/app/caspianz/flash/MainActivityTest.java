/*
 * Drives MainActivity on Robolectric through its buttons, menu items, timer dialog and back key.
 * Each test checks an outcome the user would see: the flash mode read back from a fresh
 * Camera.open, the resource each control's background was built from, toasts, dialogs, and started
 * or stopped services. open sets the flash feature and launches through the package's launch
 * intent. idle and advance run the main looper, while SOS blinking runs on its own thread and is
 * checked in real time with torchChangesWithin. The static helpers NO_FLASH, torchOff, torch, idle
 * and field are shared with FloatingBubbleTest.
 */
package com.app.caspianz.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Exact text of the toast shown when the device has no camera flash; FloatingBubbleTest checks
     * for the same text.
     */
    static final String NO_FLASH = "Sorry your mobile do not support this app plz exit!!";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Robolectric keeps the flash mode across Camera.open, so put it back to off as a phone would. */
    static void torchOff() {
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
        camera.release();
    }

    /**
     * Opens and releases a camera only to read the flash mode; because the mode survives across
     * opens in Robolectric, this reports what the app last set.
     */
    static String torch() {
        Camera camera = Camera.open();
        String mode = camera.getParameters().getFlashMode();
        camera.release();
        return mode;
    }

    /**
     * Returns the drawable resource the view's background was created from, such as
     * R.drawable.flashlighton, which is how the tests tell a control's on and off art apart.
     */
    static int art(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Before
    public void setUp() {
        // Turns the torch off before each test so that OFF and TORCH checks depend only on what
        // that test did.
        torchOff();
    }

    private void open(boolean hasFlash) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        // Launching through the package's launch intent starts the activity as a launcher would,
        // with that intent as its starting intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Runs the work the activity posted during setup, so later checks see it settled.
        idle();
    }

    static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(Duration time) {
        // Moves the paused main-looper clock forward by time and runs each task that falls due, so
        // a countdown can be stepped through in virtual seconds.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void assertNoFlashToast() {
        assertEquals(NO_FLASH, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next check needs a new toast and cannot see this one
        // again.
        ShadowToast.reset();
    }

    private void assertBubbleStarted() {
        // getNextStartedService takes the entry off the queue of started services, so each start
        // is counted once.
        assertEquals(FloatingBubble.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Reads a private field: the app keeps its menu, camera and blink thread there. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the owner's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void menu(int id) {
        // Clicks the item as if it were chosen from the options menu, then runs whatever the click
        // posted.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private Dialog setTimer(int hours, int minutes, int seconds) {
        // The timer dialog opens from the action_more item, and the latest dialog is taken to be
        // it.
        menu(R.id.action_more);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_hour)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_min)).setValue(minutes);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_sec)).setValue(seconds);
        // The set button reads the three pickers, so their values have to be set before the click.
        dialog.findViewById(R.id.set).performClick();
        idle();
        return dialog;
    }

    /** Samples the flash mode for a while and reports whether it changed. */
    private static boolean torchChangesWithin(long millis) throws InterruptedException {
        String first = torch();
        // Uses the wall clock because blinking runs on its own thread, outside the looper's
        // virtual time; it returns on the first sample that differs from the first reading.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (!first.equals(torch())) {
                return true;
            }
            // Pauses 20 ms between reads, so a 1500 ms window takes about 75 samples.
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void opening_lightsTorchWithItsArt() {
        open(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());
        assertEquals(R.drawable.flashlighton, art(view(R.id.power_img)));
        // A device with a flash must not see the no-flash toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutFlash_openingAndEachControlShowToast() {
        open(false);
        assertNoFlashToast();
        view(R.id.power_img).performClick();
        assertNoFlashToast();
        view(R.id.sos_img).performClick();
        assertNoFlashToast();
        // Without a flash the timer item shows only the toast and opens no dialog.
        menu(R.id.action_more);
        assertNoFlashToast();
        assertNull(ShadowDialog.getLatestDialog());
        // The bubble toggle still works without a flash: back then starts the bubble service.
        view(R.id.bubblebutton1).performClick();
        activity.onBackPressed();
        assertBubbleStarted();
    }

    @Test
    public void lightButton_togglesTorchAndArt() {
        open(true);
        view(R.id.power_img).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        assertEquals(R.drawable.flashlightoff, art(view(R.id.power_img)));
        view(R.id.power_img).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());
        assertEquals(R.drawable.flashlighton, art(view(R.id.power_img)));
    }

    @Test
    public void lightButton_stopsRunningCountdownFirst() {
        open(true);
        setTimer(0, 0, 30);
        // With a 30 s countdown running, the light button ends it: the counter hides, the timer
        // art goes off and the torch goes out.
        view(R.id.power_img).performClick();
        assertEquals(View.INVISIBLE, view(R.id.seconds).getVisibility());
        assertEquals(R.drawable.timeroff1, art(view(R.id.timer_img)));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        String seconds = text(R.id.seconds);
        // Five virtual seconds later the shown seconds must be unchanged, which proves the
        // countdown no longer ticks.
        advance(Duration.ofSeconds(5));
        assertEquals(seconds, text(R.id.seconds));
    }

    @Test
    public void sos_blinksUntilPressedAgain_andLightButtonStopsIt() throws Exception {
        open(true);
        view(R.id.sos_img).performClick();
        assertEquals(R.drawable.soson, art(view(R.id.sos_img)));
        // Two separate windows each see the flash mode change, so blinking keeps going rather than
        // flipping once.
        assertTrue(torchChangesWithin(1500));
        assertTrue(torchChangesWithin(1500));
        view(R.id.sos_img).performClick();
        assertEquals(R.drawable.sosoff, art(view(R.id.sos_img)));
        ((Thread) field(activity, "blinkThread")).join(2000);
        assertFalse(torchChangesWithin(1200));

        view(R.id.sos_img).performClick();
        assertTrue(torchChangesWithin(1500));
        // The light button also ends SOS and switches its art back to off.
        view(R.id.power_img).performClick();
        assertEquals(R.drawable.sosoff, art(view(R.id.sos_img)));
        ((Thread) field(activity, "blinkThread")).join(2000);
        assertFalse(torchChangesWithin(1200));
    }

    @Test
    public void timer_setLightsAndCountsDown_thenLightGoesOut() {
        open(true);
        // 1 h 2 min 3 s is 3723 s.
        Dialog dialog = setTimer(1, 2, 3);
        assertEquals("Set Timer", shadowOf(dialog).getTitle());
        assertFalse(dialog.isShowing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());
        assertEquals(View.VISIBLE, view(R.id.hours).getVisibility());
        assertEquals("1", text(R.id.hours));
        assertEquals("2", text(R.id.minutes));
        assertEquals("3", text(R.id.seconds));
        // After 64 s, 3659 s are left, which is 1 h 0 min 59 s, so minutes reads 0 and seconds
        // reads 59.
        advance(Duration.ofSeconds(64));
        assertEquals("0", text(R.id.minutes));
        assertEquals("59", text(R.id.seconds));
        // Another 61 minutes brings the elapsed time to 3724 s, past the 3723 s set, so the
        // countdown has ended and the light is out.
        advance(Duration.ofMinutes(61));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        assertEquals(View.INVISIBLE, view(R.id.seconds).getVisibility());
        assertEquals(R.drawable.timeroff1, art(view(R.id.timer_img)));
    }

    @Test
    public void timer_chosenWhileRunningCancelsIt_andCancelClosesDialogAndLight() {
        open(true);
        setTimer(0, 0, 30);
        advance(Duration.ofSeconds(2));
        // Choosing the timer item while a countdown runs stops it: seconds returns to its resting
        // text and the torch goes off.
        menu(R.id.action_more);
        String resting = activity.getString(R.string.seconds);
        assertEquals(resting, text(R.id.seconds));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        // The resting text is still shown after 5 s, so no tick is still scheduled.
        advance(Duration.ofSeconds(5));
        assertEquals(resting, text(R.id.seconds));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog without starting a new countdown.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.INVISIBLE, view(R.id.seconds).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
    }

    @Test
    public void bubbleButtonAndMenuItem_toggleTheSameSetting() throws Exception {
        open(true);
        // The activity's menu is read from its field to check the item title that mirrors the
        // toggle.
        Menu menu = (Menu) field(activity, "menu");
        view(R.id.bubblebutton1).performClick();
        assertEquals(R.drawable.tog_on, art(view(R.id.bubblebutton1)));
        assertEquals("Turn Off iTorch", menu.findItem(R.id.action_bubble).getTitle().toString());
        // The menu item turns the setting back off, and both the button art and the title follow
        // that one setting.
        menu(R.id.action_bubble);
        assertEquals(R.drawable.tog_off, art(view(R.id.bubblebutton1)));
        assertEquals("Turn on iTorch", menu.findItem(R.id.action_bubble).getTitle().toString());
        activity.onBackPressed();
        // With the setting off, back starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void back_withBubbleOn_releasesCameraAndStartsBubble() throws Exception {
        open(true);
        // The camera is read before back, because back is expected to release it.
        Camera camera = (Camera) field(activity, "camera");
        view(R.id.bubblebutton1).performClick();
        activity.onBackPressed();
        assertTrue(shadowOf(camera).isReleased());
        assertBubbleStarted();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void back_withBubbleOff_releasesCameraAndCloses() throws Exception {
        open(true);
        Camera camera = (Camera) field(activity, "camera");
        activity.onBackPressed();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBack_whileBubbleRuns_stopsItAndTakesBubbleOn() {
        // Registers the bubble service as running before launch, so the activity finds it while
        // starting up.
        ActivityManager.RunningServiceInfo bubble = new ActivityManager.RunningServiceInfo();
        bubble.service = new ComponentName(app, FloatingBubble.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(bubble));
        open(true);
        // Opening must stop the running bubble and show its toggle as on, so that back starts it
        // again.
        assertEquals(FloatingBubble.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.tog_on, art(view(R.id.bubblebutton1)));
        activity.onBackPressed();
        assertBubbleStarted();
    }

    @Test
    public void instructionsItem_opensInstructionsScreen() {
        open(true);
        menu(R.id.action_instr);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashLightInstructions.class.getName(), started.getComponent().getClassName());
        // Builds the started intent into a real activity to check its title and text.
        FlashLightInstructions instructions =
                Robolectric.buildActivity(FlashLightInstructions.class, started).setup().get();
        assertEquals("Instructions", instructions.getSupportActionBar().getTitle());
        ViewGroup content = instructions.findViewById(android.R.id.content);
        // The first child of the content view is taken to be the instructions text.
        TextView text = (TextView) content.getChildAt(0);
        assertTrue(text.getText().toString().contains("SOS"));
    }

    @Test
    public void exitItem_closesScreen_andStopsBlinking() throws Exception {
        open(true);
        view(R.id.sos_img).performClick();
        menu(R.id.action_exit);
        assertTrue(activity.isFinishing());
        // Destroying the activity after exit must also end the blink thread that SOS started,
        // within 2 s.
        controller.destroy();
        Thread blinkThread = (Thread) field(activity, "blinkThread");
        blinkThread.join(2000);
        assertFalse(blinkThread.isAlive());
    }
}
