/*
 * Stand-in for the Matisse library's CaptureStrategy: where a photo taken from the picker would
 * be stored (FileProvider authority and folder). Kept as given; the system picker does not use it.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
