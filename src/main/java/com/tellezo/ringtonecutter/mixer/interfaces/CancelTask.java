/*
 * Callback contract that hands a boolean cancellation flag to an implementer.
 */
package com.tellezo.ringtonecutter.mixer.interfaces;

public interface CancelTask {

    void cancelTask(boolean isTaskCanceled);
}
