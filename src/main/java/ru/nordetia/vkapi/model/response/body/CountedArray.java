package ru.nordetia.vkapi.model.response.body;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Collections;
import java.util.List;

public class CountedArray<T> {

    @SerializedName("count") private final long count;
    @SerializedName("items") private final List<T> items;

    public CountedArray() {
        // Mask 3 gives count 0 and an empty list instead of null.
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
    public /* synthetic */ CountedArray(long j, List list, int i, DefaultConstructorMarker eVar) {
        this((i & 1) != 0 ? 0 : j, (i & 2) != 0 ? Collections.emptyList() : list);
    }

    public final List<T> getItems() {
        return this.items;
    }
}
