package ru.nordetia.vkapi.model.response;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class VkResponse<T> {

    @SerializedName("response") private final T        response;
    @SerializedName("error") private final VkApiError error;

    public VkResponse() {
        // Mask 3 sets bits 1 and 2, so response and error both start as null.
        this(null, null, 3, null);
    }

    public VkResponse(T t, VkApiError vkApiError) {
        this.response = t;
        this.error = vkApiError;
    }

    // Constructor with a mask of parameters that take their default values
    public VkResponse(Object obj, VkApiError vkApiError, int i, DefaultConstructorMarker eVar) {
        // Bit 1 discards the response argument and bit 2 the error; the response cast is
        // unchecked.
        this((T) ((i & 1) != 0 ? null : obj), (i & 2) != 0 ? null : vkApiError);
    }

    public final VkApiError getError() {
        return this.error;
    }

    public final T getResponse() {
        return this.response;
    }
}
