package app.task;

import app.UnitResult;
import function.Action;

public final class CallbackTask extends Task {
    final String name;
    final boolean enabled;
    final Action<UnitResult> action;

    public CallbackTask(String name, boolean enabled, Action<UnitResult> action) {
        super(name, enabled);
        this.name = name;
        this.enabled = enabled;
        this.action = action;
    }

    /**
     * Invokes the action on each call, ignores its result, and always returns -1.
     */
    @Override
    public long nextDelay() {
        action.invoke();
        return -1L;
    }
}
