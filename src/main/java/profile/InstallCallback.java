/*
 * Adapts ProfileInstaller's DiagnosticsCallback to a single method. Result codes are forwarded to
 * onProfileInstallResult, and diagnostic codes are dropped by an empty default, so an implementer
 * writes only one method.
 */
package profile;

import androidx.profileinstaller.ProfileInstaller;

/** Takes the result code of a profile install; diagnostics are ignored. */
public interface InstallCallback extends ProfileInstaller.DiagnosticsCallback {
    void onProfileInstallResult(int code, Object data);

    @Override
    default void onResultReceived(int code, Object data) {
        onProfileInstallResult(code, data);
    }

    @Override
    default void onDiagnosticReceived(int code, Object data) {
    }
}
