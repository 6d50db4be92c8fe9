// Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface (not served by any
// registry). It reaches no push server: the alias and tags are kept in the app's own preferences
// ("jpush_stand_in"), and the callback is answered on the main thread with 0 for success,
// 6003/6004 for an alias JPush refuses (characters / over 40 bytes), or 6002 (timeout) when init()
// never ran. Like JPush after it registers the device, init() broadcasts
// cn.jpush.android.intent.REGISTRATION with a registration id to the app's own receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final Pattern VALID_ALIAS = Pattern.compile("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]*");
    private static boolean debug;
    private static Context appContext;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (debug) Log.d(TAG, "init");
        String pkg = appContext.getPackageName();
        appContext.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").setPackage(pkg).addCategory(pkg)
                .putExtra("cn.jpush.android.REGISTRATION_ID", Integer.toHexString(pkg.hashCode())));
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        final int code;
        if (appContext == null) {
            code = 6002;
        } else if (alias != null && !VALID_ALIAS.matcher(alias).matches()) {
            code = 6003;
        } else if (alias != null && alias.getBytes(StandardCharsets.UTF_8).length > 40) {
            code = 6004;
        } else {
            code = 0;
            appContext.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).edit()
                    .putString("alias", alias == null ? "" : alias)
                    .putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<>(tags))
                    .apply();
        }
        if (debug) Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags + " -> " + code);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, tags);
                }
            });
        }
    }
}
