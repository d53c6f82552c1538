package com.evradex.network.upgrade;

import java.io.File;
import java.io.IOException;

/**
 * Marks an unzipped H5 folder as complete, so a later start uses it without a download.
 */
public class FolderUtil {
    private static final String AUTH_FILE = ".auth";

    public static void genFolderAuth(String folder) {
        try {
            new File(folder).mkdirs();
            new File(folder, AUTH_FILE).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isFolderAuthed(String folder) {
        return new File(folder, AUTH_FILE).exists();
    }
}
