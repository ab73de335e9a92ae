/*
 * Activity that, after simpleActivity's setup, shows the play_quran layout as its content.
 */
package com.ixremex.lib;

import android.os.Bundle;

public class QueueConfigActivity extends simpleActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_quran);
    }
}
