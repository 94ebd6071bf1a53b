/*
 * Stand-in for the OkGo library's Progress: the fraction (0..1) of a download done so far.
 */
package com.lzy.okgo.model;

public class Progress {
    public float fraction;
}
