/*
 * Wraps one directory obtained with Context.getDir and resolves every folder argument against it,
 * so callers only ever pass relative names. Reads, writes, copies and deletes go through Commons
 * IO, and text is encoded as UTF-8.
 */
package com.norlelix.tools;

import android.content.Context;
import android.content.ContextWrapper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Files and folders kept under one private app folder (taken with getDir); every name given is
 * relative to that main folder, "" being the main folder itself.
 */
public class FFManager {
    private File mainDir;

    public FFManager(String mainFolder, ContextWrapper cw) {
        this.mainDir = cw.getDir(mainFolder, Context.MODE_PRIVATE);
    }

    public File getMainDir() { return mainDir; }

    public File getChildrenFolder(String folder) {
        // Nested names such as "a/b" resolve to a child path as well.
        return folder.isEmpty() ? mainDir : new File(mainDir, folder);
    }

    /**
     * mkdirs also creates missing parents. Its boolean result is ignored, so a folder that already
     * exists causes no error.
     */
    public void addFolder(String folder) { getChildrenFolder(folder).mkdirs(); }

    public void writeFile(String folder, String fileName, String content) throws IOException {
        FileUtils.write(new File(getChildrenFolder(folder), fileName), content, "UTF-8");
    }

    public String readFile(String folder, String fileName) throws IOException {
        return FileUtils.readFileToString(new File(getChildrenFolder(folder), fileName), "UTF-8");
    }

    /**
     * deleteQuietly removes a folder together with its contents and raises nothing when the name
     * does not exist.
     */
    public void deleteFileOrFolder(String name) { FileUtils.deleteQuietly(new File(mainDir, name)); }

    public File[] listFiles(String folder) {
        File[] files = getChildrenFolder(folder).listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read, so
        // callers get an empty array they can loop over.
        return files == null ? new File[0] : files;
    }

    public File[] listFilesFromMainFolder() { return listFiles(""); }

    public void copyFile(File src, File dst) throws IOException { FileUtils.copyFile(src, dst); }
}
