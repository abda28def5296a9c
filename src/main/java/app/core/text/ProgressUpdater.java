/*
 * Supplies a progress bar, its view, an int progress value and boxed start and end times.
 */
package app.core.text;

import android.view.View;
import android.widget.ProgressBar;

public interface ProgressUpdater {

    Long getStartTime();

    int getProgress();

    Long getEndTime();

    ProgressBar getProgressBar();

    View getView();
}
