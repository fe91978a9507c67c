/*
 * Base set of recorder hooks in which every method does nothing: the boolean query returns false,
 * each intent getter returns null and each event method has an empty body. A subclass overrides
 * only the hooks it needs, and callers get false or null from any hook left alone.
 */
package com.jalmetec.utilitygenericrecorder;

public class RecorderCallbacks
{
    /**
     * Returns false here, so a plain instance reports no support for any context.
     */
    public boolean isSupported(android.content.Context context)
    {
        return false;
    }

    /**
     * Start, stop, pause and resume each pair an intent getter with an event method; both halves
     * are no-ops here.
     */
    public android.content.Intent getStartIntent(android.content.Context context) { return null; }
    public void onStart() {}

    public android.content.Intent getHelpIntent(android.content.Context context) { return null; }

    public android.content.Intent getSettingsIntent(android.content.Context context) { return null; }

    public void onServiceBound(MainService.RecordState recordState) {}

    /**
     * Progress arrives with sample rate, channel count and current sample position; this base
     * ignores all of them.
     */
    public void onProgress(MainService.RecordState recordState, long nSampleRate, int nChannels, long nCurrentSmplPos) {}

    public void onRecordingChanged(boolean isRecording, boolean isConnected) {}

    public void onMuteChanged(final boolean isMuted, boolean isConnected) {}

    public void onLevelChanged(boolean isLevel, boolean isConnected) {}

    public void onStateChanged(boolean isActiveService, boolean isConnected) {}

    public void onPositionChanged(MainService.RecordState recordState, float dPosPercent, float dPosMs) {}

    public void onMessage(String message) {}

    public void onError(String message) {}

    public void onKeyValue(String key, String value) {}

    /**
     * Saved-recording results carry success, request id, name, extension and Preferences, all
     * discarded by default.
     */
    public void onRecordingSaved(boolean isSuccess, int requestId, String fileName, String extension, Preferences preferences) {}

    public void onStop() {}
    public android.content.Intent getStopIntent(android.content.Context context) { return null; }

    public void onPause() {}
    public android.content.Intent getPauseIntent(android.content.Context context) { return null; }

    public void onResume() {}
    public android.content.Intent getResumeIntent(android.content.Context context) { return null; }

    public void onDestroy() {}

    public void onRecordStarted(boolean userInitiated, boolean stateChanged) {}

    public void onRecordPaused(boolean userInitiated, boolean stateChanged) {}

    public void onStopped(boolean userInitiated, boolean stateChanged) {}

    public void onPlayStarted(boolean userInitiated, boolean stateChanged) {}

    public void onStopAndMore(boolean stateChanged, int updateFlags, String outputFileName, String outputFilePath, Preferences preferences) {}

    /**
     * A null status brings no new text, so the one shown stays.
     */
    public void showStatus(String status) {}

    public void onRefreshButtons() {}

    public void onPowerControlsToggled() {}

    public void onNotificationAlwaysOnToggled() {}

    public void onPhoneCallRecordToggled() {}
}
