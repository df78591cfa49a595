/*
 * Drives the Custom screen in Robolectric as a user would, opening it from Main's cus button and
 * then clicking, typing, dragging and long-pressing, and checks its panels, lists, the shadow
 * vibrator and what ends up in SharedPreferences. setUp gives each test a cleared
 * Main.isVibrating, a fresh shadow vibrator and a new Main. The helpers build on each other: click
 * and longPressFirstRow idle the main looper after acting, addBlock and addPattern chain clicks
 * through the panels, drop fakes a drag onto the scroll view, and saved reads the stored lists
 * back through Serializer.
 */
package fenberel.custommassager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {

    /**
     * Shadow of the application's Vibrator; getMilliseconds, getPattern, getRepeat and isCancelled
     * on it report the latest calls the app made.
     */
    private ShadowVibrator vibrator;
    private Main main;

    @Before
    public void setUp() {
        // Main.isVibrating is static, so a value left by an earlier test would otherwise carry
        // into this one.
        Main.isVibrating = false;
        vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
        // setup() takes Main through create, start, resume and visible, so its views and click
        // listeners exist before any test clicks them.
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private Custom openCustom() {
        // The click only records an intent on Main's shadow; Custom is built here from that
        // intent, and each call gives a new Custom, which the reopening test relies on.
        main.findViewById(R.id.cus).performClick();
        return Robolectric.buildActivity(Custom.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs what the main looper holds, layout passes and dialog button messages among them. */
    private static void settle() {
        // Robolectric's main looper is paused, so posted layout passes and dialog button messages
        // would not have run when a test reads the views; idleFor moves the clock 100 ms and runs
        // what is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(Custom custom, int id) {
        custom.findViewById(id).performClick();
        settle();
    }

    private static boolean shown(Custom custom, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, which is how the tests tell
        // which panel is up.
        return custom.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with metaState 0; dispatchTouchEvent sends it
        // through the view's own touch handling as a finger would.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void touch(View view, int action) {
        // Aims at the view's centre, so the view must already be laid out; before layout both
        // sizes are 0 and the touch lands at (0, 0).
        touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * vibrate and pause are seek bar progress values, which the tests then expect back as
     * milliseconds, such as 300 on seekBar giving a 300 ms vibration.
     */
    private static void addBlock(Custom custom, String name, int vibrate, int pause) {
        click(custom, R.id.manageBlocks);
        click(custom, R.id.addBlock);
        ((EditText) custom.findViewById(R.id.theName)).append(name);
        ((SeekBar) custom.findViewById(R.id.seekBar)).setProgress(vibrate);
        ((SeekBar) custom.findViewById(R.id.seekBar2)).setProgress(pause);
        click(custom, R.id.endEdit);
        // Back from the block list returns to the main panel, so the next addBlock or addPattern
        // starts from there.
        custom.onBackPressed();
    }

    /** Drags the sidebar button of each given block onto the scroll view, as a user does. */
    private static void drop(Custom custom, int... blocks) {
        // The sidebar holds one button per saved block, in the order added, so a block index here
        // is that block's position; with A then B added, 1 means B.
        LinearLayout sidebar = custom.findViewById(R.id.blockContainer);
        for (int block : blocks) {
            // The drag events below carry no clip data, so this touch on the sidebar button is
            // what tells the screen which block is being dragged.
            touch(sidebar.getChildAt(block), MotionEvent.ACTION_DOWN);
            for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
                // No public way builds a DragEvent here, so one is taken from the pool by
                // reflection and its mAction field set directly; STARTED then DROP stands for the
                // start and end of one drag per block.
                DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
                ReflectionHelpers.setField(event, "mAction", action);
                custom.findViewById(R.id.scroll).dispatchDragEvent(event);
            }
        }
    }

    /**
     * With no blocks given, as in addPattern(custom, "Empty"), the pattern is saved empty and
     * later plays as {0}; cBtn saves and returns to the main panel.
     */
    private static void addPattern(Custom custom, String name, int... blocks) {
        click(custom, R.id.addPattern);
        drop(custom, blocks);
        ((EditText) custom.findViewById(R.id.patternName)).append(name);
        click(custom, R.id.cBtn);
    }

    /** Presses the first row's right end, beside its button, past the long-press timeout, and lifts. */
    private static void longPressFirstRow(ListView list) {
        // x stays 10 px inside the right edge and y is half the first row's height, so the press
        // lands on row 0 whatever the list's width.
        float x = list.getWidth() - 10, y = list.getChildAt(0).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Idling twice the long-press timeout lets the pending long-press check fire while the
        // finger is still down, so the later UP is not also taken as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        touch(list, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static ArrayList<?> saved(String key) throws Exception {
        // Reads the same preference file and key that Custom writes; a missing key gives a null
        // string, which deserialize turns into null.
        return (ArrayList<?>) Serializer.deserialize(RuntimeEnvironment.getApplication()
                .getSharedPreferences("fenberel.custommassager", Context.MODE_PRIVATE).getString(key, null));
    }

    /**
     * The form's preview button follows the name and seek bars as they change, and both it and the
     * listed row vibrate for the vibrate value.
     */
    @Test
    public void newBlockIsNamedTimedColouredPreviewedAndListed() {
        Custom custom = openCustom();
        click(custom, R.id.manageBlocks);
        click(custom, R.id.addBlock);
        assertTrue(shown(custom, R.id.blockAdding));

        ((EditText) custom.findViewById(R.id.theName)).append("Soft");
        ((SeekBar) custom.findViewById(R.id.seekBar)).setProgress(300);
        ((SeekBar) custom.findViewById(R.id.seekBar2)).setProgress(120);
        Button preview = custom.findViewById(R.id.button);
        assertEquals("Soft", preview.getText().toString());
        assertEquals("300", ((TextView) custom.findViewById(R.id.vValue)).getText().toString());
        assertEquals("120", ((TextView) custom.findViewById(R.id.pValue)).getText().toString());

        click(custom, R.id.pickColor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // 0xff000000 is opaque black: alpha ff, red, green and blue 0.
        assertEquals(0xff000000, ((ColorDrawable) preview.getBackground()).getColor());

        preview.performClick();
        assertEquals(300, vibrator.getMilliseconds());

        click(custom, R.id.endEdit);
        assertTrue(shown(custom, R.id.blockListing));
        ListView blocks = custom.findViewById(R.id.blockList);
        View row = blocks.getChildAt(0);
        Button name = row.findViewById(R.id.bPreview);
        assertEquals("Soft", name.getText().toString());
        assertEquals(0xff000000, ((ColorDrawable) name.getBackground()).getColor());
        assertEquals("Vibrate: 300", ((TextView) row.findViewById(R.id.vVal)).getText().toString());
        // The label has two spaces before the colon and is matched exactly as the row shows it.
        assertEquals("Pause  : 120", ((TextView) row.findViewById(R.id.pVal)).getText().toString());

        // reset clears the earlier 300 ms from the preview, so this checks that ACTION_DOWN on the
        // row's button alone, with no click, plays the block.
        ShadowVibrator.reset();
        touch(name, MotionEvent.ACTION_DOWN);
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void longPressDeletesABlock() throws Exception {
        Custom custom = openCustom();
        addBlock(custom, "A", 100, 50);
        addBlock(custom, "B", 200, 0);
        // addBlock ends on the main panel, so this returns to the block list before the long
        // press.
        click(custom, R.id.manageBlocks);

        ListView blocks = custom.findViewById(R.id.blockList);
        longPressFirstRow(blocks);

        assertEquals(1, blocks.getCount());
        assertEquals("B", ((Block) blocks.getItemAtPosition(0)).getName());
        assertEquals(1, saved("Blocks").size());
        assertEquals("B", ((Block) saved("Blocks").get(0)).getName());
    }

    @Test
    public void newPatternIsBuiltFromDroppedBlocksTestedAndListed() {
        Custom custom = openCustom();
        addBlock(custom, "A", 100, 50);
        addBlock(custom, "B", 200, 0);

        click(custom, R.id.addPattern);
        assertTrue(shown(custom, R.id.patternAdding));
        assertEquals(2, ((LinearLayout) custom.findViewById(R.id.blockContainer)).getChildCount());
        // Drops A, B, A; clicking the third dropped view then removes it, leaving A, B.
        drop(custom, 0, 1, 0);
        LinearLayout dropped = custom.findViewById(R.id.patternContainer);
        assertEquals(3, dropped.getChildCount());
        dropped.getChildAt(2).performClick();
        assertEquals(2, dropped.getChildCount());

        click(custom, R.id.tBtn);
        // A test run plays a leading 0 delay, then each block's vibrate and pause in order: A
        // gives 100, 50 and B gives 200, 0; repeat -1 plays it once.
        assertArrayEquals(new long[] {0, 100, 50, 200, 0}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());

        ((EditText) custom.findViewById(R.id.patternName)).append("Wave");
        click(custom, R.id.cBtn);
        assertTrue(shown(custom, R.id.mainListing));
        ListView patterns = custom.findViewById(R.id.patternList);
        assertEquals("Wave", ((TextView) patterns.getChildAt(0).findViewById(R.id.ptrName)).getText().toString());
    }

    @Test
    public void tappedPatternRepeatsUntilStopped() {
        Custom custom = openCustom();
        addBlock(custom, "A", 100, 50);
        addBlock(custom, "B", 200, 0);
        // "Empty" has no blocks and sits at row 0, "Second" is B then A at row 1.
        addPattern(custom, "Empty");
        addPattern(custom, "Second", 1, 0);

        ListView patterns = custom.findViewById(R.id.patternList);
        // performItemClick calls the list's item listener directly with position 0 and id 0; no
        // touch is involved.
        patterns.performItemClick(patterns.getChildAt(0), 0, 0);
        assertArrayEquals(new long[] {0}, Main.pattern);
        patterns.performItemClick(patterns.getChildAt(1), 1, 1);

        // B then A gives {0, 200, 0, 100, 50}; repeat 0 loops from the start, and the same array
        // is kept in Main.pattern with Main.isVibrating set until stpVib cancels it.
        assertArrayEquals(new long[] {0, 200, 0, 100, 50}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        assertArrayEquals(vibrator.getPattern(), Main.pattern);
        assertTrue(Main.isVibrating);

        click(custom, R.id.stpVib);
        assertFalse(Main.isVibrating);
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void longPressDeletesAPatternAndPlaysNoOther() throws Exception {
        Custom custom = openCustom();
        addBlock(custom, "A", 100, 50);
        addPattern(custom, "First", 0);
        addPattern(custom, "Second", 0, 0);
        addPattern(custom, "Third", 0, 0, 0);

        ListView patterns = custom.findViewById(R.id.patternList);
        longPressFirstRow(patterns);

        assertEquals(2, patterns.getCount());
        assertEquals("Second", ((Pattern) patterns.getItemAtPosition(0)).getName());
        assertEquals("Second", ((Pattern) saved("Patterns").get(0)).getName());
        assertEquals(2, saved("Patterns").size());
        assertFalse(Main.isVibrating);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void backGoesUpOnePanelAndLeavesFromTheMainPanel() {
        Custom custom = openCustom();
        click(custom, R.id.manageBlocks);
        click(custom, R.id.addBlock);

        custom.onBackPressed();
        assertTrue(shown(custom, R.id.blockListing));
        assertFalse(shown(custom, R.id.blockAdding));
        custom.onBackPressed();
        assertTrue(shown(custom, R.id.mainListing));
        assertFalse(shown(custom, R.id.blockListing));

        click(custom, R.id.addPattern);
        custom.onBackPressed();
        assertTrue(shown(custom, R.id.mainListing));
        assertFalse(shown(custom, R.id.patternAdding));
        assertFalse(custom.isFinishing());

        custom.onBackPressed();
        assertTrue(custom.isFinishing());
    }

    @Test
    public void blocksAndPatternsAreThereWhenCustomOpensAgain() {
        Custom first = openCustom();
        // Both lists start empty, so all later rows come from this test.
        assertEquals(0, ((ListView) first.findViewById(R.id.blockList)).getCount());
        assertEquals(0, ((ListView) first.findViewById(R.id.patternList)).getCount());
        addBlock(first, "A", 100, 50);
        addPattern(first, "Wave", 0, 0);

        // A second Custom, built from a new intent, loads what the first saved: block A and
        // pattern Wave of A twice, which plays {0, 100, 50, 100, 50}.
        Custom again = openCustom();
        ListView blocks = again.findViewById(R.id.blockList);
        assertEquals("A", ((Block) blocks.getItemAtPosition(0)).getName());
        ListView patterns = again.findViewById(R.id.patternList);
        patterns.performItemClick(patterns.getChildAt(0), 0, 0);
        assertArrayEquals(new long[] {0, 100, 50, 100, 50}, vibrator.getPattern());
    }

    @Test
    public void savedPatternsStayWhenTheSavedBlocksCannotBeRead() throws Exception {
        addPattern(openCustom(), "Wave");
        // Replaces "Blocks" with a value Serializer cannot read back as the block list, while the
        // earlier pattern stays stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("fenberel.custommassager", Context.MODE_PRIVATE)
                .edit().putString("Blocks", "AAAA").commit();

        Custom again = openCustom();
        // Custom then opens with no blocks, and adding a second pattern still keeps the first, two
        // saved in all.
        assertEquals(0, ((ListView) again.findViewById(R.id.blockList)).getCount());
        addPattern(again, "Pulse");
        assertEquals(2, saved("Patterns").size());
    }
}
