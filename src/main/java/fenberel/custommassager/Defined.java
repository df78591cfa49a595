/*
 * Offers five fixed vibration patterns that loop until stopped, and locks the buttons so only one
 * runs at a time. Each start handler sets Main's running flag and current pattern before locking
 * the buttons, so Main's screen-off receiver can restart the same pattern; stopVibrate clears the
 * flag, cancels and unlocks. The screen uses Main's static vibrator and registers Main's receiver
 * for its own lifetime.
 */
package fenberel.custommassager;

import android.content.BroadcastReceiver;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Defined extends AppCompatActivity {

    /**
     * Each array uses Vibrator's format: a delay, then vibrate and pause times in milliseconds.
     * With repeat index 0 the whole array loops, e.g. pattern1 gives a 200 ms buzz followed by 800
     * ms of rest, once a second; pattern0 has no pause, so it vibrates without a break.
     */
    private long[] pattern0 = {0, 1000, 0};
    private long[] pattern1 = {0, 200, 800};
    private long[] pattern2 = {0, 800, 300};
    private long[] pattern3 = {0, 300, 300};
    private long[] pattern4 = {0, 100, 100};
    private Button start;
    private Button stop;
    private Button patternOne;
    private Button patternTwo;
    private Button patternThree;
    private Button patternFour;
    private BroadcastReceiver vibrateReceiver;

    /**
     * Stop is always set opposite to the start buttons, e.g. false disables all five start buttons
     * and enables stop.
     */
    private void enableInterface(boolean enabled)
    {
        //enable and disable buttons to prevent multiple vibrations
        start.setEnabled(enabled);
        patternOne.setEnabled(enabled);
        patternTwo.setEnabled(enabled);
        patternThree.setEnabled(enabled);
        patternFour.setEnabled(enabled);
        stop.setEnabled(!enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vibrateReceiver != null)
            unregisterReceiver(vibrateReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defined);

        //forces the orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //prevents the screen from locking
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //load ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //links buttons
        start = (Button) findViewById(R.id.start);
        stop = (Button) findViewById(R.id.stop);
        patternOne = (Button) findViewById(R.id.pattern1);
        patternTwo = (Button) findViewById(R.id.pattern2);
        patternThree = (Button) findViewById(R.id.pattern3);
        patternFour = (Button) findViewById(R.id.pattern4);

        //enable disable the buttons
        enableInterface(!Main.isVibrating);

        //Registers broadcast receiver to detect screen off event
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Kept for onDestroy: Main may have made a new one by then. Both statics are null when the
        // system restores this screen without Main.
        vibrateReceiver = Main.vibrateReceiver;
        registerReceiver(vibrateReceiver, filter);
        Main.vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //set's font
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7.ttf");
        start.setTypeface(tf);
        stop.setTypeface(tf);
        patternOne.setTypeface(tf);
        patternTwo.setTypeface(tf);
        patternThree.setTypeface(tf);
        patternFour.setTypeface(tf);
    }

    //Following methods are assigned to onClick event for buttons and start or stop the respective vibration patterns

    public void startVibrate(View v) {
        Main.isVibrating=true;
        // Repeat index 0 restarts from the first entry each cycle, so the vibration runs until
        // cancel is called.
        Main.vib.vibrate(pattern0,0);
        Main.pattern=pattern0;
        enableInterface(false);
    }

    public void startPattern1(View v) {
        Main.isVibrating=true;
        Main.vib.vibrate(pattern1,0);
        Main.pattern=pattern1;
        enableInterface(false);
    }

    public void startPattern2(View v) {
        Main.isVibrating=true;
        Main.vib.vibrate(pattern2,0);
        Main.pattern=pattern2;
        enableInterface(false);
    }

    public void startPattern3(View v) {
        Main.isVibrating=true;
        Main.vib.vibrate(pattern3,0);
        Main.pattern=pattern3;
        enableInterface(false);
    }

    public void startPattern4(View v) {
        Main.isVibrating=true;
        Main.vib.vibrate(pattern4,0);
        Main.pattern=pattern4;
        enableInterface(false);
    }

    /**
     * Also stops patterns started on other screens, since the vibrator and the flag are shared
     * statics.
     */
    public void stopVibrate(View v) {
        Main.isVibrating=false;
        Main.vib.cancel();
        enableInterface(true);
    }


}
