/*
 * Drives a flashlight screen that switches the camera's torch mode through the legacy Camera API,
 * with a steady light, an SOS-style blink loop on a background thread, and a countdown that keeps
 * the light on until it runs out. The camera, params and isFlashOn are shared state, and
 * turnOnFlash and turnOffFlash are the only methods that change the flash mode. getCamera opens
 * the camera lazily, and turnOffFlash releases it after each switch-off, so the next switch-on
 * reopens it. The UI thread sets stopThreadBlink to end blinking, and the blink thread checks it
 * again under the activity lock before every toggle. bubbleService decides whether a back press
 * starts the FloatingBubble service, and onPostResume stops that service again and takes the
 * camera back.
 */
package com.app.caspianz.flash;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Implements NumberPicker.OnValueChangeListener so the activity can listen to the three pickers
 * built in show. The listener only logs, and the chosen values are read from the pickers when Set
 * is pressed.
 */
public class MainActivity extends AppCompatActivity  implements NumberPicker.OnValueChangeListener{
    private ImageButton flash, sos, timer, bubble;
    private TextView tv_sec, tv_min, tv_hours, tv_minutes_seconds, tv_hours_minutes;

    private RelativeLayout rl2;
    private LinearLayout rl1;
    /**
     * Null whenever no camera is held. turnOffFlash, onDestroy, onBackPressed and onPostResume all
     * null it right after release, so a non-null value means an open camera.
     */
    private Camera camera;
    /**
     * Parameters last read from camera. turnOnFlash and turnOffFlash read them again before each
     * change rather than trusting this copy.
     */
    private Camera.Parameters params;
    private Menu menu;
    private MenuItem menuItem;
    Intent floatingBubble;

    /**
     * isFlashOn becomes true only when turnOnFlash actually switches the mode to torch. hasFlash
     * is filled in onCreate from the package manager and gates toggleFlash, SOS and the timer.
     */
    public boolean isFlashOn = false, hasFlash;
    /**
     * bubbleService is flipped by the bubble button and the menu item, and is set true by
     * onPostResume when the service was running. onBackPressed reads it to choose between starting
     * the service and simply closing.
     */
    private boolean isTimerRunning = false, bubbleService = false;
    /**
     * Volatile because the UI thread writes it and the blink thread reads it in its loop. It
     * starts as true, which means no blinking, and only the SOS button clears it.
     */
    private volatile boolean stopThreadBlink = true;
    Dialog dialog;

    /**
     * The thread last started by blink, or null before the first SOS press. Its isAlive result
     * decides whether an SOS press stops blinking or starts it.
     */
    Thread blinkThread;
    /**
     * Null until the first timer is set. Callers cancel it only while isTimerRunning is true.
     */
    CountDownTimer cdt;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isFlashOn) {
            rl1.setBackgroundResource(R.drawable.background);
        }
        try {

            if (isMyServiceRunning(FloatingBubble.class)) {

                Log.e("OnResume", "service is On");

                bubbleService = true;
                stopService(new Intent(this, FloatingBubble.class));
                if (camera != null) {
                    camera.release();
                }
                // Nulled so the next turnOnFlash opens a fresh camera instead of using the
                // released one.
                camera = null;

            } else {
                Log.e("OnResume", "service is not there");
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Stops SOS blinking, so that the blink thread does not reopen the camera after release.
        stopThreadBlink = true;
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                Log.e("", "On destroy called");
            }
        } catch (RuntimeException e) {
            Log.e("onDestroy", "" + e.getMessage());
        }


    }



    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();

        // Bubble path: blinking is stopped, the camera is released and FloatingBubble is started
        // with the light state in the "Is Flash On" extra.
        if (bubbleService) {
            if (!stopThreadBlink && blinkThread != null && blinkThread.isAlive()) {
                Log.e("ThreadAlive", "thread was alive and is going to be killed");
                stopThreadBlink = true;
            }

            if (camera != null) {
                camera.stopPreview();
                camera.release();
                // isFlashOn is cleared before the extra is written, so on this branch the service
                // is always told the light is off.
                isFlashOn = false;
                floatingBubble = new Intent(this, FloatingBubble.class);
                Log.e("value of isFlashOn", "" + isFlashOn);
                floatingBubble.putExtra("Is Flash On", isFlashOn);
                camera = null;
                if (camera == null) {
                    startService(floatingBubble);
                }
            } else {
                // With no camera held, the current isFlashOn value is passed on unchanged.
                floatingBubble = new Intent(this, FloatingBubble.class);
                floatingBubble.putExtra("Is Flash On", isFlashOn);
                camera = null;
                startService(floatingBubble);
                finish();
            }


        } else {
            // Path without the bubble: the camera is released and the activity closes. A
            // RuntimeException from stopPreview or release is only logged.
            if (camera != null) {
                try {
                    camera.stopPreview();
                    camera.release();
                    params = null;
                    camera = null;
                    isFlashOn = false;
                    finish();
                } catch (RuntimeException e) {
                    Log.e("", "" + e.getMessage());
                }
            } else {
                Log.e("onbakpressed", "mara kho no ");
                finish();
            }

        }
        // Passes the back press on to the StartApp ad library.
        StartAppAd.onBackPressed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        AdRequest adRequestTop = new AdRequest.Builder().build();
        AdView mAdView=findViewById(R.id.adView);
        mAdView.loadAd(adRequestTop);

        rl2 = findViewById(R.id.rl2);
        rl1 = findViewById(R.id.rl1);
        flash = findViewById(R.id.power_img);
        sos = findViewById(R.id.sos_img);
        bubble = findViewById(R.id.bubblebutton1);
        timer = findViewById(R.id.timer_img);
        tv_hours = findViewById(R.id.hours);
        tv_hours_minutes = findViewById(R.id.hours_minutes);
        tv_min = findViewById(R.id.minutes);
        tv_minutes_seconds = findViewById(R.id.minutes_seconds);
        tv_sec = findViewById(R.id.seconds);
        // Brings rl2 to the front so it draws above the sibling views it overlaps in their shared
        // parent.
        rl2.bringToFront();

        rl1.setBackgroundResource(R.drawable.background);
        flash.setBackgroundResource(R.drawable.flashlighton);

        // The light switches on as soon as the screen opens, before hasFlash is read. turnOnFlash
        // does not check hasFlash itself.
        turnOnFlash();
        if (isFlashOn) {
            rl1.setBackgroundResource(R.drawable.background);
        } else {
            rl1.setBackgroundResource(R.drawable.background);
        }

        // onCreateOptionsMenu sets this toggle image again once the menu exists, together with the
        // matching menu title.
        if (!bubbleService) {
            bubble.setBackgroundResource(R.drawable.tog_off);
        } else {
            bubble.setBackgroundResource(R.drawable.tog_on);
        }

        // A device without a flash only gets a warning toast. The activity stays open, and later
        // presses show the same toast.
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);

        Log.e("hasFlash", "hasFlash Checked");

        if (!hasFlash) {
            Toast.makeText(getApplicationContext(), "Sorry your mobile do not " +
                    "support this app" +
                    " plz exit!!", Toast.LENGTH_LONG).show();
        }
        // A no-op when turnOnFlash above already opened the camera.
        getCamera();


        // Flips bubbleService and keeps the toggle image and the menu title in step. It reads the
        // menu stored by onCreateOptionsMenu.
        bubble.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuItem = menu.findItem(R.id.action_bubble);
                        if (bubbleService) {
                            bubbleService = false;
                            bubble.setBackgroundResource(R.drawable.tog_off);
                            menuItem.setTitle("Turn On iTorch");
                        }
                        else {
                            bubbleService = true;
                            bubble.setBackgroundResource(R.drawable.tog_on);
                            menuItem.setTitle("Turn Off iTorch");
                        }
                    }
                }
        );





        flash.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("flash", "flash button pressed");

                        // The light button first stops SOS blinking or a running countdown, then
                        // toggles the light through toggleFlash.
                        if (!stopThreadBlink) {
                            // The flag is set before turnOffFlash, so the blink thread, which
                            // rechecks it under the lock, cannot switch the light back on
                            // afterwards. turnOffFlash does nothing once the light is already off.
                            stopThreadBlink = true;
                            Log.e("SoS", "blinking was running and flash is pressed");
                            for (int i = 0; i < 100; i++) {
                                rl1.setBackgroundResource(R.drawable.background);
                                sos.setBackgroundResource(R.drawable.sosoff);
                                turnOffFlash();
                            }
                        }

                        else if (isTimerRunning) {
                            // Cancelling stops onFinish from running later and switching the light
                            // off on its own. The countdown labels are hidden as well.
                            cdt.cancel();
                            isTimerRunning=false;
                            rl1.setBackgroundResource(R.drawable.background);
                            timer.setBackgroundResource(R.drawable.timeroff1);
                            tv_hours.setVisibility(View.INVISIBLE);
                            tv_hours_minutes.setVisibility(View.INVISIBLE);
                            tv_min.setVisibility(View.INVISIBLE);
                            tv_minutes_seconds.setVisibility(View.INVISIBLE);
                            tv_sec.setVisibility(View.INVISIBLE);

                        }

                        // Pressing the light button during SOS therefore ends with the light on.
                        // The stop above switches it off, and toggleFlash then switches it on.
                        try {
                            toggleFlash();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });


        sos.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("sos_button", "sos button is clicked");

                        // A press while blinking is stopped first cancels any countdown, or shows
                        // the light button as off, and then clears the flag so a new blink loop
                        // can run.
                        if (stopThreadBlink) {

                            if (isTimerRunning) {
                                tv_hours.setVisibility(View.INVISIBLE);
                                tv_hours_minutes.setVisibility(View.INVISIBLE);
                                tv_min.setVisibility(View.INVISIBLE);
                                tv_minutes_seconds.setVisibility(View.INVISIBLE);
                                tv_sec.setVisibility(View.INVISIBLE);
                                cdt.cancel();
                                isTimerRunning = false;
                                timer.setBackgroundResource(R.drawable.timeroff1);
                            } else {
                                flash.setBackgroundResource(R.drawable.flashlightoff);
                            }
                            // The flag is cleared before the thread is created, so the thread's
                            // while condition lets its first phase run.
                            stopThreadBlink = false;
                            Log.e("stopThreadBlink", "stopThreadBlink button is made false");
                        }

                        if (!hasFlash)
                            Toast.makeText(getApplicationContext(), "Sorry your mobile do not " +
                                    "support this app" +
                                    " plz exit!!", Toast.LENGTH_LONG).show();

                        else if (blinkThread != null) {
                            // A live thread means blinking is in progress. The flag is set, the
                            // light is switched off and the SOS image goes back to off.
                            if (blinkThread.isAlive()) {
                                Log.e("ThreadAlive", "thread was alive and is going to be killed");
                                stopThreadBlink = true;

                                for (int i = 0; i < 100000; i++) {

                                }

                                rl1.setBackgroundResource(R.drawable.background);
                                sos.setBackgroundResource(R.drawable.sosoff);
                                turnOffFlash();
                            }
                            else {
                                sos.setBackgroundResource(R.drawable.soson);
                                // With 500 as the delay, each on phase and each off phase lasts
                                // about 550 ms.
                                blink(500);
                            }
                        }
                        else {
                            sos.setBackgroundResource(R.drawable.soson);
                            blink(500);
                        }
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuItem = menu.findItem(R.id.action_bubble);
        if (bubbleService) {
            menuItem.setTitle("Turn Off iTorch");
            bubble.setBackgroundResource(R.drawable.tog_on);
        }
        else {
            menuItem.setTitle("Turn On iTorch");
            bubble.setBackgroundResource(R.drawable.tog_off);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_instr) {
            Intent intent = new Intent(this, FlashLightInstructions.class);
            startActivity(intent);
        } else if (id == R.id.action_more) {
            Log.e("Timer", "Timer is pressed");
            if (!hasFlash) {
                Toast.makeText(getApplicationContext(), "Sorry your mobile do not " +
                        "support this app" +
                        " plz exit!!", Toast.LENGTH_LONG).show();
            } else {

                Log.e("", "reached Else");
                // Before the timer dialog opens, a live blink thread is stopped and the light is
                // switched off. If the thread has finished, only the light button image changes,
                // and the light keeps its state.
                if (blinkThread != null) {
                    if (blinkThread.isAlive()) {
                        Log.e("ThreadAlive", "thread was alive and is going to be killed");
                        stopThreadBlink = true;
                        rl1.setBackgroundResource(R.drawable.background);
                        sos.setBackgroundResource(R.drawable.sosoff);
                        turnOffFlash();
                    } else {
                        if (isFlashOn) {
                            Log.e("reached wrong place", "this is very place bro");
                            flash.setBackgroundResource(R.drawable.flashlightoff);
                        }
                    }
                }else {
                    // With no thread ever started, a lit light is switched off, so the timer
                    // starts from a dark torch.
                    if (isFlashOn) {
                        flash.setBackgroundResource(R.drawable.flashlightoff);
                        turnOffFlash();
                        Log.e("reached wrong place ", "this is very place bro bahir wala");
                    }
                }

                timer_func();
            }
        }
        else if (id == R.id.action_exit) {
            finish();
        }
        else if (id == R.id.action_bubble) {
            if (bubbleService) {

                bubbleService = false;
                menuItem.setTitle("Turn on iTorch");
                bubble.setBackgroundResource(R.drawable.tog_off);
            }
            else {
                bubbleService = true;
                menuItem.setTitle("Turn off iTorch");
                bubble.setBackgroundResource(R.drawable.tog_on);
            }
        }

        // The items handled above still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void getCamera() {

        if (camera == null) {

            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error ", e.getMessage());
            }
        }
    }

    private void toggleFlash() throws InterruptedException {


        if (hasFlash) {
            if (isFlashOn) {
                Log.e("flashOff", "flash is off");
                rl1.setBackgroundResource(R.drawable.background);
                flash.setBackgroundResource(R.drawable.flashlightoff);
                turnOffFlash();
            } else {
                Log.e("flashoff", "flash is off");
                rl1.setBackgroundResource(R.drawable.background);
                flash.setBackgroundResource(R.drawable.flashlighton);
                turnOnFlash();

            }
        } else {
            Toast.makeText(getApplicationContext(), "Sorry your mobile do not " +
                    "support this app" +
                    " plz exit!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Synchronized on the activity, like the blink thread's toggle blocks and onDestroy. Does
     * nothing while isFlashOn is true.
     */
    public synchronized void turnOnFlash() {
        if (!isFlashOn) {
            Log.e("TurnONFlash","turn the flash on");
            // getCamera opens only when camera is null. A non-null camera with null params just
            // goes on to read its parameters below.
            if(camera ==null || params ==null)
                getCamera();
            try {
                params = camera.getParameters();
                // isFlashOn becomes true only when the mode was not torch yet. If the mode already
                // reads torch, the flag stays as it was.
                if (!params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                    isFlashOn = true;
                } else {
                    Log.e("flash", "flash is already on no need to on it again");
                }
            } catch (RuntimeException e) {
                Log.e("Param", "that param thingy");
            }
        }
    }


    /**
     * The reverse of turnOnFlash, but with no try block. A RuntimeException from the camera
     * reaches the caller; in the blink thread it lands in the catch block and ends the loop.
     */
    public synchronized void turnOffFlash() {
        if (isFlashOn) {
            Log.e("TurnOffFlash","turn the flash off");
            getCamera();
            params = camera.getParameters();
            if (!params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                // Every successful switch-off releases the camera and nulls it. The next
                // turnOnFlash therefore reopens it through getCamera.
                camera.release();
                camera = null;
                isFlashOn = false;
            } else {
                Log.e("wrong_place", "wrong function called");
            }
        } else {
            Log.e("flash", "flash is already off no need to try turrning it off");
        }
    }


    private void blink(final int delay) {
        // Each call creates and starts a new thread. That thread alternates turnOffFlash and
        // turnOnFlash, choosing between them from isFlashOn.
        Log.d("THREAD", "DELAY " + delay);
        blinkThread = new Thread(){
            public void run() {
                try {
                    Log.d("THREAD", "THREAD STARTED");
                    // Each phase lasts 50 ms plus delay. With blink(500) the light toggles about
                    // every 550 ms, plus the time the camera calls take.
                    while (!stopThreadBlink) {
                        if (isFlashOn) {
                            // View changes are posted to the UI thread, because this loop runs on
                            // a background thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl1.setBackgroundResource(R.drawable.background);
                                }
                            });
                            Thread.sleep(50);
                            // These calls run on the blink thread, not the UI thread. They share
                            // camera, params and isFlashOn with the UI thread's handlers, so each
                            // toggle holds the activity's lock and first checks the flag again: no
                            // toggle follows a stop.
                            synchronized (MainActivity.this) {
                                if (stopThreadBlink) break;
                                turnOffFlash();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl1.setBackgroundResource(R.drawable.background);
                                }
                            });
                            Thread.sleep(50);
                            synchronized (MainActivity.this) {
                                if (stopThreadBlink) break;
                                turnOnFlash();
                            }

                            Log.e("light off", "light off hai");
                        }
                        // The delay sleep happens outside the lock, so the UI thread's
                        // synchronized handlers are not held up while the light waits.
                        Thread.sleep(delay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        blinkThread.start();
    }


    /**
     * A running countdown is cancelled and its labels are reset first. In every case the timer
     * dialog opens next.
     */
    private void timer_func() {
        Log.e("Timer","Timer_funct is on");
        if (isTimerRunning) {
            cdt.cancel();
            isTimerRunning = false;
            timer.setBackgroundResource(R.drawable.timeroff1);
            rl1.setBackgroundResource(R.drawable.background);
            tv_sec.setText(R.string.seconds);
            tv_min.setText(R.string.minutes);
            tv_hours.setText(R.string.hours);
            tv_hours.setVisibility(View.INVISIBLE);
            tv_hours_minutes.setVisibility(View.INVISIBLE);
            tv_min.setVisibility(View.INVISIBLE);
            tv_minutes_seconds.setVisibility(View.INVISIBLE);
            tv_sec.setVisibility(View.INVISIBLE);

        } else {
            timer.setBackgroundResource(R.drawable.timeron);

        }
        show();

    }

    public  void show() {


        // A new dialog is built on each call. The pickers allow 0 to 60 seconds, 0 to 60 minutes
        // and 0 to 100 hours.
        dialog = new Dialog(this);
        dialog.setTitle("Set Timer");
        dialog.setContentView(R.layout.dialog);
        Button setButton = dialog.findViewById(R.id.set);
        Button cancelButton = dialog.findViewById(R.id.cancel);
        final NumberPicker np_second = dialog.findViewById(R.id.numberPicker_sec);
        np_second.setMaxValue(60);
        np_second.setMinValue(0);
        np_second.setWrapSelectorWheel(true);
        np_second.setOnValueChangedListener(this);
        final NumberPicker np_min = dialog.findViewById(R.id.numberPicker_min);
        np_min.setMaxValue(60);
        np_min.setMinValue(0);
        np_min.setWrapSelectorWheel(true);
        np_min.setOnValueChangedListener(this);
        // The countdown labels show as soon as the dialog opens. Cancel hides them again.
        tv_hours.setVisibility(View.VISIBLE);
        tv_hours_minutes.setVisibility(View.VISIBLE);
        tv_min.setVisibility(View.VISIBLE);
        tv_minutes_seconds.setVisibility(View.VISIBLE);
        tv_sec.setVisibility(View.VISIBLE);
        final NumberPicker np_hour = dialog.findViewById(R.id.numberPicker_hour);
        np_hour.setMaxValue(100);
        np_hour.setMinValue(0);
        np_hour.setWrapSelectorWheel(true);
        np_hour.setOnValueChangedListener(this);

        setButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                tv_sec.setText(" : " + np_second.getValue());
                tv_hours.setText(np_hour.getValue() + " : ");
                tv_min.setText(String.valueOf(np_min.getValue()));
                // Set is pressed here, so the labels show the chosen values until onTick replaces
                // them.
                isTimerRunning = true;


                try {
                    rl1.setBackgroundResource(R.drawable.background);
                    timer.setBackgroundResource(R.drawable.timeron);
                    rl1.setPadding(0, 0, 0, 0);

                } catch (RuntimeException e) {
                    Log.e("runtime exception", e.getMessage());
                }


                // The light goes on when Set is pressed, and onFinish switches it off when the
                // countdown ends.
                turnOnFlash();

                // Duration in milliseconds: 0 h, 2 min and 30 s give 30000 + 120000 = 150000 ms.
                // The largest choice, 100 h, 60 min and 60 s, is 363,660,000 ms, which still fits
                // in an int. With every picker at zero the countdown ends at once, and the light
                // goes back off.
                cdt = new CountDownTimer(np_second.getValue() * 1000 + np_min.getValue() * 60 * 1000 + np_hour.getValue() * 1000 * 60 * 60,
                        1000) {
                    @Override
                    public void onFinish() {
                        rl1.setBackgroundResource(R.drawable.background);
                        timer.setBackgroundResource(R.drawable.timeroff1);
                        rl1.setPadding(0, 0, 0, 0);
                        turnOffFlash();
                        tv_sec.setText(R.string.seconds);
                        tv_min.setText(R.string.minutes);
                        tv_hours.setText(R.string.hours);
                        tv_hours.setVisibility(View.INVISIBLE);
                        tv_hours_minutes.setVisibility(View.INVISIBLE);
                        tv_min.setVisibility(View.INVISIBLE);
                        tv_minutes_seconds.setVisibility(View.INVISIBLE);
                        tv_sec.setVisibility(View.INVISIBLE);
                        isTimerRunning = false;
                    }

                    public void onStart() {
                        isTimerRunning = true;

                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        int seconds;
                        int minutes;
                        int hours;
                        hours = (int) (millisUntilFinished / (60 * 60 * 1000));
                        int hoursRemainder = (int) (millisUntilFinished % (60 * 60 * 1000));
                        minutes = hoursRemainder / (60 * 1000);
                        int minuteRemainder = hoursRemainder % (60 * 1000);
                        seconds = minuteRemainder / 1000;
                        tv_sec.setText("" + seconds);
                        tv_min.setText("" + minutes);
                        tv_hours.setText("" + hours);
                    }
                }.start();
                dialog.dismiss();
            }
        });

        // Closes the dialog, resets and hides the labels, stops a countdown that is still running
        // and switches a lit light off.
        cancelButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                rl1.setBackgroundResource(R.drawable.background);
                timer.setBackgroundResource(R.drawable.timeroff1);
                dialog.dismiss();
                tv_sec.setText(R.string.seconds);
                tv_min.setText(R.string.minutes);
                tv_hours.setText(R.string.hours);
                tv_hours.setVisibility(View.INVISIBLE);
                tv_hours_minutes.setVisibility(View.INVISIBLE);
                tv_min.setVisibility(View.INVISIBLE);
                tv_minutes_seconds.setVisibility(View.INVISIBLE);
                tv_sec.setVisibility(View.INVISIBLE);

                if (isTimerRunning) {

                    try {
                        cdt.cancel();
                        isTimerRunning = false;

                    } catch (RuntimeException e) {
                        Log.e("TImer", "cdt is not on to be canceled");
                    }
                    isTimerRunning = false;
                }
                if (isFlashOn) {
                    {
                        turnOffFlash();
                    }
                }
            }
        });
        // The dialog is shown only after every listener is attached.
        dialog.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.i("value is", "" + newVal);
    }


    // Checks whether a service of the given class is currently running
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Asks for up to Integer.MAX_VALUE entries and matches them by fully qualified class name.
        // On newer Android versions the list covers only this app's own services, which still
        // includes FloatingBubble, a class of this package.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices
                (Integer.MAX_VALUE)) {
            if (serviceClass.
                    getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
