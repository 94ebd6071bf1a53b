/*
 * Stand-in for the push SDK's network layer (anet.channel.util.Utils): only the static context that
 * BaseActivity passes to PushAgent.getInstance. Nothing sets it, as the SDK does only once it runs.
 */
package anet.channel.util;

import android.content.Context;

public class Utils {
    public static Context context;
}
