package ru.nordetia.vkapi.model.response.body;

import d.a.c.v.c_2;

import g.z.d.e_2;

import java.util.List;

public class CountedArray<T> {

    @c_2("count") private final long count;
    @c_2("items") private final List<T> items;

    public CountedArray() {
        // Mask 3 gives count 0 and the list from g_2.b() instead of null.
        this(0L, null, 3, null);
    }

    /**
     * The list is stored as given, not copied; the cast only drops the wildcard.
     */
    public CountedArray(long j, List<? extends T> items) {
        this.count = j;
        this.items = (List<T>) items;
    }

    // Constructor with a mask of parameters that take their default values
    public /* synthetic */ CountedArray(long j, List list, int i, e_2 eVar) {
        this((i & 1) != 0 ? 0 : j, (i & 2) != 0 ? g.u.g_2.b() : list);
    }

    public final List<T> getItems() {
        return this.items;
    }
}
