/*
 * Response envelope whose body is a counted list with profiles and groups. Both fields start as
 * null.
 */
package ru.nordetia.vkapi.model.response.type;

import ru.nordetia.vkapi.model.response.VkResponse;
import ru.nordetia.vkapi.model.response.body.CountedArrayExt;

public final class VkRespCountedListExt<T> extends VkResponse<CountedArrayExt<T>> {

    public VkRespCountedListExt() {
        super(null, null, 3, null);
    }
}
