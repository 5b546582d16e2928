package activityresult;

import androidx.activity.result.ActivityResultCallback;

/** Takes the result of an activity started for a result. */
public interface ResultCallback extends ActivityResultCallback<Object> {
}
