/*
 * Copies a Sequence into a List, iterating it once. It returns the shared EmptyList for no
 * elements, a single-element list for one element, and a new ArrayList otherwise.
 */
package app.iter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.sequences.Sequence;

public abstract class Iterables extends ListBase {
    public static List toList(Sequence source) {
        Iterator it = source.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return CollectionsKt.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
