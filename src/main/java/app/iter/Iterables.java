package app.iter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lists.SingletonLists;

import collections.EmptyList;

public abstract class Iterables extends ListBase {
    /**
     * Returns the shared empty list for no items, a singleton list for one item, and a new
     * ArrayList otherwise. The source's iterator is consumed once.
     */
    public static List toList(IterableSource source) {
        Iterator it = source.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return SingletonLists.singletonList(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList;
    }
}
