package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Replacement for the androidx.core and androidx.browser helpers that the app calls (no reachable
 * registry serves androidx): permission checks and requests, the browser that serves custom tabs,
 * and the next regex match.
 */
public abstract class CursorUtils {
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** The first browser (of packages, or of all when null) that also serves custom tabs. */
    public static String resolveCustomTabPackage(Context context, List packages) {
        // Scans every http VIEW handler in resolve order, kept to packages; androidx checks the
        // default handler first, then packages in list order.
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)) {
            String pkg = info.activityInfo.packageName;
            if (packages != null && !packages.contains(pkg)) continue;
            Intent service = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(pkg);
            if (pm.resolveService(service, 0) != null) return pkg;
        }
        return null;
    }

    public static I0.f_2 findNext(Matcher matcher, int from, CharSequence input) {
        return matcher.find(from) ? new I0.f_2(matcher, input.toString()) : null;
    }
}
