/*
 * Opens the Defined screen from Main's def button and runs each of its five start buttons followed
 * by stop, checking the vibrator call, the static Main.pattern and Main.isVibrating, and which
 * buttons are enabled. STARTS and PATTERNS are parallel: the start at index i must play
 * PATTERNS[i]. The last test builds Defined and Custom with no Main before them and Main.vib and
 * Main.vibrateReceiver cleared, to show each can still start and stop a vibration and that all
 * three activities can then be destroyed.
 */
package fenberel.custommassager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DefinedTest {

    private static final int[] STARTS = {R.id.start, R.id.pattern1, R.id.pattern2, R.id.pattern3, R.id.pattern4};
    /**
     * Each pattern is a 0 ms delay, then on and off times in milliseconds; {0, 200, 800} is 200 ms
     * on, 800 ms off.
     */
    private static final long[][] PATTERNS = {{0, 1000, 0}, {0, 200, 800}, {0, 800, 300}, {0, 300, 300}, {0, 100, 100}};

    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        Main.isVibrating = false;
        vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
    }

    private Defined openDefined() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.def).performClick();
        return Robolectric.buildActivity(Defined.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Starts and stop are always opposite: while a pattern runs only stop is enabled, otherwise
     * only the starts.
     */
    private static void assertStartsEnabled(Defined defined, boolean enabled) {
        for (int id : STARTS)
            assertEquals(enabled, defined.findViewById(id).isEnabled());
        assertEquals(!enabled, defined.findViewById(R.id.stop).isEnabled());
    }

    @Test
    public void eachStartPlaysItsPatternRepeatingAndStopTurnsTheButtonsBack() {
        Defined defined = openDefined();
        assertStartsEnabled(defined, true);

        for (int i = 0; i < STARTS.length; i++) {
            defined.findViewById(STARTS[i]).performClick();

            assertArrayEquals(PATTERNS[i], vibrator.getPattern());
            // Repeat 0 loops each preset from its start until stop cancels it.
            assertEquals(0, vibrator.getRepeat());
            assertArrayEquals(PATTERNS[i], Main.pattern);
            assertTrue(Main.isVibrating);
            assertStartsEnabled(defined, false);

            defined.findViewById(R.id.stop).performClick();

            assertFalse(Main.isVibrating);
            assertTrue(vibrator.isCancelled());
            assertStartsEnabled(defined, true);
        }
    }

    @Test
    public void opensWithStopEnabledWhileAPatternRuns() {
        // Set before Defined is built, so this checks that the screen reads the flag as it is
        // created.
        Main.isVibrating = true;

        assertStartsEnabled(openDefined(), false);
    }

    @Test
    public void screensRestoredWithoutMainStartStopAndCloseAfterMainReturns() {
        // Cleared so Defined and Custom are built as though Main had never set these statics;
        // start and stop must still reach the vibrator.
        Main.vib = null;
        Main.vibrateReceiver = null;
        ActivityController<Defined> defined = Robolectric.buildActivity(Defined.class).setup();
        ActivityController<Custom> custom = Robolectric.buildActivity(Custom.class).setup();

        defined.get().findViewById(R.id.start).performClick();
        assertArrayEquals(PATTERNS[0], vibrator.getPattern());
        defined.get().findViewById(R.id.stop).performClick();
        assertTrue(vibrator.isCancelled());
        ShadowVibrator.reset();
        custom.get().findViewById(R.id.button).performClick();
        custom.get().findViewById(R.id.stpVib).performClick();
        assertTrue(vibrator.isCancelled());

        // A Main is built only after both screens; destroying all three in this order must not
        // throw.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        custom.destroy();
        defined.destroy();
        main.destroy();
    }
}
