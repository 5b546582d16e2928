package cancel;

import androidx.core.os.CancellationSignal;

/** Told when a cancellation signal fires. */
public interface CancelListener extends CancellationSignal.OnCancelListener {
}
