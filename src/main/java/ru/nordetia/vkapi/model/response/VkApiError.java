/*
 * Exception holding a VK API error code and text, which Gson reads from the error_code and
 * error_msg keys. getMessage returns only the text, and getFullMessage joins the code and text.
 * The nested Companion has no state.
 */
package ru.nordetia.vkapi.model.response;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VkApiError extends Throwable {

    public static final Companion    Companion = new Companion(null);
    @SerializedName("error_code") private final int errorCode;
    @SerializedName("error_msg") private final String  message;

    /**
     * Ошибка VK API.
     *
     * @param errorCode Код.
     * @param message   Описание.
     */
    public VkApiError(int errorCode, String message) {
        // The detail passed up is "code: text", but getMessage is overridden, so callers still get
        // only the text.
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
        this.message = message;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    /**
     * For code 5 and text "x", this returns "Code: 5, message: x".
     */
    public final String getFullMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("Code: ");
        sb.append(this.errorCode);
        sb.append(", message: ");
        sb.append(getMessage());
        return sb.toString();
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
