package com.norlelix.ws.v1;

/**
 * A folder listing from the first "files" calls: the same package as FolderDataPackageBis.
 */
public class FolderDataPackage extends FolderDataPackageBis {
}
