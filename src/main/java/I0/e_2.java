/*
 * A read-only list view of a match's groups, read live from the matcher. Index 0 is the whole
 * match. A group that did not take part reads as "" instead of null. The lookup methods answer
 * "absent" for any non-String argument before reaching the base list.
 */
package I0;

public final class e_2 extends kotlin.collections.AbstractList {
    public final f_2 b;

    public e_2(f_2 matchResult) {
        this.b = matchResult;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof String)) {
            return false;
        }
        return super.contains((String) obj);
    }

    @Override
    public final Object get(int index) {
        String group = this.b.a.group(index);
        return group == null ? "" : group;
    }

    @Override
    public final int getSize() {
        // groupCount excludes group 0, so one is added: a pattern with two groups gives a size of
        // 3.
        return this.b.a.groupCount() + 1;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.indexOf((String) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) obj);
    }
}
