package com.jalmetec.utilitygeneral3;

import java.io.File;

/**
 * A new recording's folder and its file name without extension.
 */
public class RecordingName {
    private final String folder;
    private final String name;

    public RecordingName(String folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    /** The folder and the name, without extension. */
    public String getPath() {
        // For example folder/Recording-2026-12-12-07-45-33. The caller adds the extension.
        return folder + File.separator + name;
    }
}
