/*
 * Checks Main's start-up: portrait orientation, keep-screen-on, one typeface shared by def, cus
 * and stp, and that def and cus launch Defined and Custom. Also covers a device without a
 * vibrator, where Main shows a toast and finishes, the stp button, and the screen-off broadcast,
 * which replays the stored pattern only while Main.isVibrating is set. setUp clears that static
 * flag so each test starts with nothing playing.
 */
package fenberel.custommassager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        Main.isVibrating = false;
        vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
    }

    @Test
    public void startsAndOpensDefinedAndCustom() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Button def = main.findViewById(R.id.def);
        // assertSame requires the very same Typeface object on all three buttons, not just an
        // equal one.
        assertSame(def.getTypeface(), ((Button) main.findViewById(R.id.cus)).getTypeface());
        assertSame(def.getTypeface(), ((Button) main.findViewById(R.id.stp)).getTypeface());

        def.performClick();
        Intent defined = shadowOf(main).getNextStartedActivity();
        assertEquals(Defined.class.getName(), defined.getComponent().getClassName());
        // Each started intent is also built into its activity, so both screens must start from the
        // intents Main sends.
        Robolectric.buildActivity(Defined.class, defined).setup();

        main.findViewById(R.id.cus).performClick();
        Intent custom = shadowOf(main).getNextStartedActivity();
        assertEquals(Custom.class.getName(), custom.getComponent().getClassName());
        Robolectric.buildActivity(Custom.class, custom).setup();
    }

    @Test
    public void withoutVibratorTellsTheUserAndFinishes() {
        // Set before Main is built, so its setup already sees a device with no vibrator.
        vibrator.setHasVibrator(false);

        Main main = Robolectric.buildActivity(Main.class).setup().get();

        assertEquals("Vibrations not supported...", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void stopClearsTheFlagAndCancels() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Main.isVibrating = true;

        main.findViewById(R.id.stp).performClick();

        assertFalse(Main.isVibrating);
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void screenOffReplaysTheRunningPatternOnly() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Main.pattern = new long[] {0, 200, 800};
        Main.isVibrating = true;

        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is only queued; idling the main looper delivers it to Main's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(Main.pattern, vibrator.getPattern());
        // The replay uses the stored Main.pattern with repeat 0, so it keeps looping after the
        // screen turns off.
        assertEquals(0, vibrator.getRepeat());

        main.findViewById(R.id.stp).performClick();
        // After stop, reset clears the recorded pattern, so a null pattern after the second
        // screen-off shows nothing was replayed.
        ShadowVibrator.reset();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(vibrator.getPattern());
    }
}
