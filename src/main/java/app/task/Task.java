/*
 * Base for scheduled work: a subclass implements nextDelay, and the constructor fixes the name and
 * the cancelable flag for the task's whole life.
 */
package app.task;

/**
 * A named unit of work, cancelable or not, run again after the delay that nextDelay returns.
 */
public abstract class Task {
    private final String name;
    private final boolean cancelable;

    public Task(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    /**
     * Runs the task once and returns the delay before the next run, or -1 for none.
     */
    public abstract long nextDelay();
}
