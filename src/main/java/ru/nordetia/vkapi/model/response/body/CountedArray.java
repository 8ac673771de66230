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
    public CountedArray(long count, List<? extends T> items) {
        this.count = count;
        this.items = (List<T>) items;
    }

    // Constructor with a mask of parameters that take their default values
    public CountedArray(long count, List items, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : count, (mask & 2) != 0 ? Collections.emptyList() : items);
    }

    public final List<T> getItems() {
        return this.items;
    }
}
