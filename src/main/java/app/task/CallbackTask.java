/*
 * Adapts an Action into a Task whose nextDelay call runs the action and returns -1.
 */
package app.task;

import app.UnitResult;
import function.Action;

public final class CallbackTask extends Task {
    final String name;
    final boolean cancelable;
    final Action<UnitResult> action;

    public CallbackTask(String name, boolean cancelable, Action<UnitResult> action) {
        super(name, cancelable);
        this.name = name;
        this.cancelable = cancelable;
        this.action = action;
    }

    @Override
    public long nextDelay() {
        // The action runs inside nextDelay itself, so each call repeats its work before the fixed
        // -1 returns.
        action.invoke();
        return -1L;
    }
}
