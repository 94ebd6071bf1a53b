/* Stand-in for the Umeng push SDK's UTrack: the callback of PushAgent.setAlias. */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
