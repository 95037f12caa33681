package com.norlelix.ws.v1;

import java.util.List;

/**
 * A folder listing: the folder itself, its subfolders and its files. The lists are null when the
 * answer leaves them out.
 */
public class FolderDataPackageBis {
    Folder folder;
    List<Folder> subfolders;
    List<File> files;

    public Folder getFolder() {
        return folder;
    }

    public List<Folder> getSubfolders() {
        return subfolders;
    }

    public List<File> getFiles() {
        return files;
    }
}
