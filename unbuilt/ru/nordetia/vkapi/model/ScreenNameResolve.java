/*
 * Result of resolving a screen name: a type string and the numeric id of the object it points to.
 * Equality compares both fields, and a null type is allowed in hashCode. The Companion holds no
 * state.
 */
package ru.nordetia.vkapi.model;

import d.a.c.v.c_2;

import g.z.d.e_2;
import g.z.d.g_2;

public final class ScreenNameResolve {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        /**
         * The e_2 argument is ignored; the static field passes null, and this constructor only
         * delegates to the private one.
         */
        public Companion(e_2 constructorMarker) {
            this();
        }
    }

    @c_2("type")
    private String type;

    @c_2("object_id")
    private long objectId;
    public final long getObjectId() {
        return objectId;
    }

    public final String getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScreenNameResolve)) return false;
        ScreenNameResolve resolve = (ScreenNameResolve) other;

        if (!g_2.a(type, resolve.type)) return false;
        if (objectId != resolve.objectId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null type counts as 0. For example, type null and objectId 7 give 31*0 +
        // Long.hashCode(7) = 7.
        int typeHashCode = type == null ? 0 : type.hashCode();

        int result = typeHashCode;
        result = 31 * result + Long.hashCode(objectId);

        return result;
    }

    @Override
    public String toString() {
        return "ScreenNameResolve(type=" + type + ", objectId=" + objectId + ")";
    }
}
