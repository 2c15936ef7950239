/*
 * An immutable record of one WebDAV listing entry. It holds the name, the path (which must not be
 * null), whether the entry is a directory, and an optional size. Two entries are equal only when
 * all four fields match. The name and size are compared with null-safe equality, and the hash code
 * is built from the same four fields, so it stays consistent with equals.
 */
package app.backup;

public final class DavEntry {
    public final boolean isDir;
    public final String name;
    public final String path;
    public final Long size;

    public DavEntry(String name, String path, boolean isDir, Long size) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
        this.name = name;
        this.path = path;
        this.isDir = isDir;
        this.size = size;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DavEntry)) {
            return false;
        }
        DavEntry davEntry = (DavEntry) obj;
        String otherName = davEntry.name;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.name, otherName) && kotlin.jvm.internal.Intrinsics.areEqual(this.path, davEntry.path) && this.isDir == davEntry.isDir && kotlin.jvm.internal.Intrinsics.areEqual(this.size, davEntry.size);
    }

    public final int hashCode() {
        int hashCode = this.name.hashCode() * 31;
        // The fields are combined as ((name*31 + path)*31 + isDir)*31 + size, and a null size
        // counts as 0.
        int combined = (Boolean.hashCode(this.isDir) + ((this.path.hashCode() + hashCode) * 31)) * 31;
        Long size = this.size;
        return combined + (size == null ? 0 : size.hashCode());
    }

    public final String toString() {
        return "DavEntry(name=" + this.name + ", path=" + this.path + ", isDir=" + this.isDir + ", size=" + this.size + ")";
    }
}
