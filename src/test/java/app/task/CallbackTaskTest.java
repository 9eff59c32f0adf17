/*
 * Checks that nextDelay runs the task's action once, counted in a one-element array the lambda can
 * change, and answers -1.
 */
package app.task;

import static org.junit.Assert.assertEquals;

import app.UnitResult;
import org.junit.Test;

public class CallbackTaskTest {
    @Test
    public void nextDelayRunsTheAction() {
        int[] runs = {0};
        CallbackTask task = new CallbackTask("t", true, () -> {
            runs[0]++;
            return UnitResult.INSTANCE;
        });
        assertEquals(-1L, task.nextDelay());
        assertEquals(1, runs[0]);
    }
}
