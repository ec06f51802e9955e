/*
 * Shows a draggable image over other apps from a foreground service and uses taps on it to switch
 * the camera torch on and off. onCreate checks once for a flash, adds the image through the window
 * manager, and attaches a touch listener that moves it and a click listener that toggles the
 * torch. turnOnFlash opens the camera through getCamera and sets torch mode. turnOffFlash sets the
 * mode off and releases the camera, so the next turn-on reopens it. The isFlashOn field records
 * the state the last completed call left, and onDestroy removes the image and releases any held
 * camera.
 */
package com.app.caspianz.flash;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

public class FloatingBubble extends Service {

    private WindowManager windowManager;
    private ImageView floatingFaceBubble;
    /**
     * hasFlash is set once in onCreate from the package manager. isFlashOn starts false and
     * changes only inside the turn-on and turn-off methods, after they have applied the camera
     * parameters.
     */
    private boolean hasFlash, isFlashOn;
    private Camera.Parameters params;
    /**
     * Held between calls; turnOffFlash and onDestroy release it and set it to null, which makes
     * getCamera open a fresh camera on the next turn-on.
     */
    private Camera camera;

    @Override
    public void onCreate() {
        super.onCreate();
        //run the service in the foreground
        startForeground(1,new Notification());
        hasFlash=getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        Log.e("hasFlash","hasFlash Checked");

        floatingFaceBubble = new ImageView(this);
        Log.e("service", "service started");
        floatingFaceBubble.setImageResource(R.drawable.fl);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // TYPE_PHONE places the image in a window above other apps, and FLAG_NOT_FOCUSABLE leaves
        // key input with the window underneath; WRAP_CONTENT sizes the window to the drawable.
        final WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With left-top gravity, x and y are pixel offsets from the screen's top-left corner, so
        // the bubble starts at the left edge, 100 px down.
        myParams.gravity = Gravity.LEFT | Gravity.TOP;
        myParams.x = 0;
        myParams.y = 100;
        windowManager.addView(floatingFaceBubble, myParams);

        try {
            floatingFaceBubble.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private long touchStartTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Stores the bubble position and the raw touch point at the start of
                            // the gesture; MOVE and UP both measure from these rather than from
                            // the previous event.
                            touchStartTime = System.currentTimeMillis();
                            initialX = myParams.x;
                            initialY = myParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A drag beyond the touch slop is consumed here, so that only a tap
                            // goes on to onClick.
                            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            // For example, if the slop were 16 px, a release 10 px from the start
                            // falls through to the click, while a release 20 px away is consumed
                            // as a drag.
                            if (Math.abs(event.getRawX() - initialTouchX) > slop
                                    || Math.abs(event.getRawY() - initialTouchY) > slop) {
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Raw screen coordinates are used because the view moves under the
                            // finger; for example, bubble at x 0, touch down at raw x 50, finger
                            // now at raw x 80 gives x 30.
                            myParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            myParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(v, myParams);
                            break;
                    }
                    // Returning false lets the view's own touch handling run, which is what turns
                    // a down and short up into a call to the click listener below.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        floatingFaceBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action from isFlashOn alone; each turn method repeats the hasFlash
                // check and shows a toast when the device lacks a flash.
                if (isFlashOn == true) {
                    Log.e("isFlashOn","flash is on");
                    turnOffFlash();
                }
                else {
                    Log.e("isFlashOff","flash is off");
                    turnOnFlash();
                }
                Log.e("bubble OnClick", "Bubble is Clicked");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay window is removed here, and any held camera is stopped and released so other
        // apps can open it.
        windowManager.removeView(floatingFaceBubble);
        if(camera!=null)
        {
            camera.stopPreview();
            camera.release();
        }
        Log.e("Service", "service destroyed");
        camera=null;
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the intent is not
        // read, so a null intent on restart changes nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("IBinder","services binded");
        camera.stopPreview();
        camera.release();
        camera=null;
        return null;
    }

    /**
     * Opens the default camera only when none is held and caches its parameters; if opening
     * throws, the message is logged and camera stays null.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params=camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error ", e.getMessage());
            }
        }
    }

    private void toggleFlash() {
        if (!hasFlash) {
            Toast.makeText(getApplicationContext(), "Sorry your mobile do not support this app plz exit!!", Toast.LENGTH_LONG).show();
        } else
        {
            if(isFlashOn==true) {
                Log.e("flashOn","flash is on");
                turnOffFlash();
            }
            else {
                Log.e("flashoff","flash is off");
                turnOnFlash();
            }
        }
    }

    public void turnOnFlash() {
        if (!hasFlash) {
            Toast.makeText(getApplicationContext(), "Sorry your mobile do not support this app plz exit!!", Toast.LENGTH_LONG).show();
        }
        else {
            // Acts only when the torch is recorded as off; otherwise it only logs.
            if(isFlashOn==false)
            {
                getCamera();
                if (camera != null && params!=null)
                {
                    try {
                        getCamera();
                        // Parameters are re-read from the open camera; torch mode is applied, the
                        // preview started and isFlashOn set to true only when the mode is not
                        // already torch.
                        params = camera.getParameters();
                        if(!params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))
                        {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                            camera.startPreview();
                            isFlashOn = true;
                        }
                        else
                        {
                            Log.e("flash","flash is already on no need to on it again");
                        }
                    } catch (RuntimeException e) {
                        // A RuntimeException from the camera is logged and isFlashOn stays false,
                        // so the next tap tries turning on again.
                        Log.e("Param", "that param thingy again happened in part2"+e.getMessage());
                    }
                }
                else {
                    getCamera();
                    Log.e("ERROR","Camera pointer is null");
                    try {
                        params = camera.getParameters();
                        if (!params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                            camera.startPreview();
                            isFlashOn = true;
                        }
                    } catch (RuntimeException e) {
                        Log.e("param","param thingy happened in part1"+e.getMessage());
                    }
                }
            }
            else {
                Log.e("wrong_place","wrong function is called");
            }
        }
    }

    public void turnOffFlash() {
        if (!hasFlash) {
            Toast.makeText(getApplicationContext(), "Sorry your mobile do not support this app plz exit!!", Toast.LENGTH_LONG).show();
        }
        else
        {
            // Acts only when the torch is recorded as on; otherwise it only logs.
            if(isFlashOn==true) {

                if (camera != null && params != null)
                {
                    try
                    {
                        params = camera.getParameters();
                        if(!params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF))
                        {
                            // Along with turning the flash off, the preview is stopped and the
                            // camera released and nulled, so no camera stays held after this path
                            // and the next turnOnFlash reopens it through getCamera.
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(params);
                            camera.stopPreview();
                            camera.release();
                            camera=null;
                            isFlashOn = false;
                        }
                        else {
                            Log.e("wrong_place","wrong function called in part 2");
                        }
                    } catch (RuntimeException e)
                    {
                        Log.e("param", "that param thingy happened in part 2");
                    }
                }
                else {
                    Log.e("ERROR","Camera pointer is null");
                    getCamera();
                    params=camera.getParameters();
                    if(!params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF))
                    {
                        camera.setParameters(params);
                        camera.stopPreview();
                        camera.release();
                        camera=null;
                        isFlashOn = false;
                    }
                    else {
                        Log.e("wrong_place","wrong function called part 1");
                    }
                }
            }
            else {
                Log.e("flash","flash is already off no need to try turrning it off");
            }
        }
    }
}
