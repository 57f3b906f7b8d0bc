/*
 * Loads the system partition's build.prop into a Properties table once, during construction, and
 * then answers lookups from that table with a fallback value chosen by the caller.
 */
package com.mivivel.voice.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
    public final Properties buildProps = new Properties();

    /**
     * Construction throws IOException if the file cannot be opened or read. The finally block
     * closes the stream even when load throws.
     */
    public BuildPropReader() throws IOException {
        File buildPropFile = new File(Environment.getRootDirectory(), "build.prop");
        FileInputStream in = new FileInputStream(buildPropFile);
        try {
            buildProps.load(in);
        } finally {
            in.close();
        }
    }

    public static BuildPropReader create() throws IOException {
        return new BuildPropReader();
    }

    public String getProperty(String key, String defKey) {
        return buildProps.getProperty(key, defKey);
    }
}
