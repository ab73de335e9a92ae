package bravivex.waktusolat.com;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * SplashScreen
 *
 * SplashScreen will display the splash screen in preset period and return to the main activity
 *
 */
public class SplashScreen extends AppCompatActivity {

    private Thread mSplashThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        final SplashScreen sPlashScreen = this;

        // The thread waits about five seconds, then closes this screen and opens MainActivity. An
        // interrupt only cuts the wait short, and MainActivity is still started.
        mSplashThread =  new Thread(){
            @Override
            public void run(){
                try {
                    synchronized(this){
                        // Wait given period of time
                        wait(5000);
                    }
                } catch(InterruptedException ex){
                }

                finish();

                // Run MainActivity
                Intent intent = new Intent();
                // The outer activity is captured as sPlashScreen because inside the anonymous
                // Thread, this refers to the thread.
                intent.setClass(sPlashScreen, MainActivity.class);
                startActivity(intent);

                return;
            }
        };

        mSplashThread.start();
    }

}
