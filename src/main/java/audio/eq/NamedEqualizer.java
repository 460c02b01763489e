/*
 * Base class for named equalizers. It stores a name, which toString returns, an enabled flag that
 * starts false, and one FilterChain set after construction. Every field is a plain mutable value
 * with no checks.
 */
package audio.eq;

import java.io.Serializable;

/**
 * Named identifier for filter groups.
 */
public class NamedEqualizer implements Serializable {
    private boolean isEnabled = false;
    private FilterChain filterChain;
    private String name;

    public NamedEqualizer(String name) {
        this.name = name;
    }

    public FilterChain getFilterChain() {
        return this.filterChain;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public void setFilterChain(FilterChain filterChain) {
        this.filterChain = filterChain;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
