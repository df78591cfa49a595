/*
 * Holds one named block of a vibration duration, a pause duration and a color, all fixed by the
 * constructor and read back through getters.
 */
package fenberel.custommassager;

import java.io.Serializable;

public class Block implements Serializable {
    private final String name;
    /**
     * Every field is final and is a String or int, so a block never changes after it is built and
     * can be serialized as it is.
     */
    private final int vibDuration, pauseDuration, color;
    /**
     * Package-private, so only classes in fenberel.custommassager can create blocks.
     */
    Block(String name, int vibDuration, int pauseDuration, int color) {
        this.name = name;
        this.vibDuration = vibDuration;
        this.pauseDuration = pauseDuration;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getVibDuration() {
        return vibDuration;
    }

    public int getPauseDuration() {
        return pauseDuration;
    }

    public int getColor() {
        return color;
    }
}
