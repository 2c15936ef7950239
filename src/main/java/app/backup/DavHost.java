/*
 * An immutable name and IP pair for a discovered host. Equality uses both fields null-safely. The
 * hash code is name hash times 31 plus ip hash, which keeps it consistent with equals.
 */
package app.backup;

public final class DavHost {

    public final String ip;
    public final String name;

    public DavHost(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DavHost)) {
            return false;
        }
        DavHost davHost = (DavHost) obj;
        String otherName = davHost.name;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.name, otherName) && kotlin.jvm.internal.Intrinsics.areEqual(this.ip, davHost.ip);
    }

    public final int hashCode() {
        return this.ip.hashCode() + (this.name.hashCode() * 31);
    }

    public final String toString() {
        return "DavHost(name=" + this.name + ", ip=" + this.ip + ")";
    }
}
