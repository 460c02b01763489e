/*
 * Holds a mutable integer level together with an on/off flag; the constructor sets both, and each
 * has a plain getter and setter.
 */
package app.media.model;

public class LevelFlag {
    private int level;
    private boolean enabled;

    public LevelFlag(int level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
