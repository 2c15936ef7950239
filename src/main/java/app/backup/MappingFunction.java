/*
 * The mode is fixed at construction, and each call casts its argument to the type that mode
 * expects, so a wrong argument type throws ClassCastException.
 */
package app.backup;

import android.net.LinkAddress;
import android.net.Uri;

import java.util.Locale;

// Small mapping lambdas over DAV entries, strings, link addresses and context elements, chosen by mode.
public final class MappingFunction implements kotlin.jvm.functions.Function1 {
    public final int mode;

    public MappingFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0:
                // Mode 0 returns true for files and false for directories, which suits filtering
                // directories out.
                boolean isFile = !((DavEntry) obj).isDir;
                return Boolean.valueOf(isFile);

            case 1:
                // Locale.ROOT keeps lowercasing the same on every device, whatever the user's
                // locale.
                return ((DavEntry) obj).name.toLowerCase(Locale.ROOT);
            case 2:
                return Uri.encode((String) obj);
            case 3: {
                String hostAddress = ((LinkAddress) obj).getAddress().getHostAddress();
                // getHostAddress can return null, and an empty string stands in for it so callers
                // always get a String.
                return hostAddress == null ? "" : hostAddress;
            }
            default: {
                w0.f_2 element = (w0.f_2) obj;
                return element instanceof J0.n ? (J0.n) element : null;
            }
        }
    }

}
