/*
 * Response envelope whose body is a counted list. Mask 3 starts response and error as null.
 */
package ru.nordetia.vkapi.model.response.type;

import ru.nordetia.vkapi.model.response.VkResponse;
import ru.nordetia.vkapi.model.response.body.CountedArray;

public final class VkRespCountedList<T> extends VkResponse<CountedArray<T>> {

    public VkRespCountedList() {
        super(null, null, 3, null);
    }
}
