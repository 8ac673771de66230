/*
 * Generic envelope for a VK API reply. Gson fills response from the response key or error from the
 * error key. The no-arg constructor leaves both null until Gson sets them.
 */
package ru.nordetia.vkapi.model.response;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class VkResponse<T> {

    @SerializedName("response") private final T        response;
    @SerializedName("error") private final VkApiError error;

    public VkResponse() {
        this(null, null, 3, null);
    }

    public VkResponse(T response, VkApiError error) {
        this.response = response;
        this.error = error;
    }

    // Constructor with a mask of parameters that take their default values
    public VkResponse(Object response, VkApiError error, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask drops response and bit 2 drops error. Mask 3 gives both null, and mask 2
        // keeps response.
        this((T) ((mask & 1) != 0 ? null : response), (mask & 2) != 0 ? null : error);
    }

    public final VkApiError getError() {
        return this.error;
    }

    public final T getResponse() {
        return this.response;
    }
}
