/*
 * Response envelope whose body is a plain list of T. Both fields start as null.
 */
package ru.nordetia.vkapi.model.response.type;

import java.util.List;

import ru.nordetia.vkapi.model.response.VkResponse;

public final class VkRespList<T> extends VkResponse<List<? extends T>> {

    public VkRespList() {
        super(null, null, 3, null);
    }
}
