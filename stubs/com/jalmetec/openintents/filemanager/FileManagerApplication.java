package com.jalmetec.openintents.filemanager;

import android.app.Application;

/**
 * Stand-in for the bundled file manager's application class, whose source is not here: a plain
 * Application.
 */
public class FileManagerApplication extends Application {
}
