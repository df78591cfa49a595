/*
 * Entry screen that checks for a vibrator, opens the fixed or custom pattern screen, and stops any
 * vibration. Its statics hold the state the three screens share: the running flag, the current
 * pattern array, the vibrator and the screen-off receiver, which this screen creates and
 * registers. When the screen turns off while the flag is set, the receiver restarts the stored
 * pattern, looping from its start.
 */
package fenberel.custommassager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Main extends AppCompatActivity {

    public static boolean isVibrating=false;
    public static long[] pattern;
    public static Vibrator vib;
    public static BroadcastReceiver vibrateReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(vibrateReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //forces the orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //prevents the screen from locking
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //load Ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Get Vibrator object, if not exists, notify user
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // finish does not end onCreate, so without a vibrator the rest still runs and the receiver
        // is registered, which onDestroy then unregisters.
        if(!vib.hasVibrator())
        {
            Toast.makeText(this,"Vibrations not supported...",Toast.LENGTH_LONG).show();
            finish();
        }

        //setting fonts
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");
        Button defined = (Button)findViewById(R.id.def);
        defined.setTypeface(tf);
        Button custom = (Button)findViewById(R.id.cus);
        custom.setTypeface(tf);
        Button stop = (Button)findViewById(R.id.stp);
        stop.setTypeface(tf);

        //Defining BroadcastReceiver, that listens for ACTION_SCREEN_OFF
        vibrateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The start handlers set the flag and the pattern together on the main thread,
                // where this also runs, so a set flag always comes with a stored pattern.
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if(isVibrating)
                        vib.vibrate(pattern,0);
                }
            }
        };

        //Registering BroadCastReceiver, add Action
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(vibrateReceiver, filter);
    }

    //Following methods are assigned to onClick event for buttons and open respective activities

    public void preDefinedMode(View v)
    {
        Intent i=new Intent(this,Defined.class);
        startActivity(i);
    }

    public void customMode(View v)
    {
        Intent i=new Intent(this,Custom.class);
        startActivity(i);
    }

    public void stopVibrations(View v)
    {
        isVibrating=false;
        // Fetched again from the system before cancelling, so this does not depend on which screen
        // last set the static.
        vib=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        vib.cancel();
    }
}
