/*
 * A screen with a single quit button; pressing it finishes this activity.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.CymeVex.Pro.R;

/**
 * Shown after the main screen finishes on back; its button closes the app.
 */
public class Quit_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);
        findViewById(R.id.buttonQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes only this activity; it does not cancel alarms or services the app
                // has scheduled.
                finish();
            }
        });
    }
}
