/*
 * Stand-in for the Matisse library's CaptureStrategy: where a photo taken from the picker would
 * be stored (FileProvider authority and folder). The system picker does not use it.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
