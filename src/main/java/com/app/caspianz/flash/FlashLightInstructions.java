/*
 * Displays the flashlight instructions layout as a plain screen and sets its support action bar
 * title; it holds no state or logic.
 */
package com.app.caspianz.flash;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FlashLightInstructions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light_instructions);
        getSupportActionBar().setTitle("Instructions");
    }
}
