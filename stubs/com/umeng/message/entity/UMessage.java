/* Stand-in for the Umeng push SDK's message: custom holds the notification's own payload. */
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
