package app.buffer;

import java.util.concurrent.TimeUnit;

/**
 * A {@link Timeout} without any effect.
 */
final class NoopTimeout extends Timeout {
    /**
     * Setting a timeout returns this unchanged; nothing is ever enforced.
     */
    @Override
    public Timeout timeout(long timeout, TimeUnit unit) {
        return this;
    }

    @Override
    public Timeout timeout(long timeout) {
        return this;
    }

    /**
     * Never throws.
     */
    @Override
    public void throwIfReached() {
    }
}
