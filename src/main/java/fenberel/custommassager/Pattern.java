/*
 * Keeps an ordered list of blocks and flattens it into a timing array for Main.vib, which is
 * played through either test or vibrate. Each block adds its vibration length and then its pause,
 * after a leading zero delay.
 */
package fenberel.custommassager;

import java.io.Serializable;
import java.util.ArrayList;

public class Pattern implements Serializable{
    private String name;
    private ArrayList<Block> blocks;

    Pattern() {
        blocks = new ArrayList<>();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void insertBlock(Block b) {
        blocks.add(b);
    }

    /**
     * remove(Object) drops only the first matching block and does nothing if none matches.
     */
    public void removeBlock(Block b) {
        blocks.remove(b);
    }

    public void test() {
        Main.vib.vibrate(getPattern(), -1);
    }

    public void vibrate() {
        Main.vib.vibrate(getPattern(), 0);
    }

    /**
     * For example, blocks (200,100) and (300,50) give {0,200,100,300,50}, so the length is 2n+1.
     * An empty list gives {0}.
     */
    public long[] getPattern() {
        ArrayList<Long> vibs = new ArrayList<Long>(), paus = new ArrayList<Long>(), pattern = new ArrayList<Long>();

        for (Block b : blocks) {
            vibs.add((long) b.getVibDuration());
            paus.add((long) b.getPauseDuration());
        }

        pattern.add(0L); // initial delay before the first vibration

        for (int i = 0; i < blocks.size(); i++) {
            pattern.add(vibs.get(i));
            pattern.add(paus.get(i));
        }

        // The size hint is smaller than the list, so toArray allocates a new array of full length.
        Long[] pat = pattern.toArray(new Long[blocks.size()]);
        long[] out = new long[pat.length];

        for (int i = 0 ; i < pat.length; i++) {
            out[i] = pat[i];
        }

        return out;
    }

}
