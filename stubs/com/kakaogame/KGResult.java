package com.kakaogame;

/** Stand-in for the Kakao game SDK's KGResult (com.kakaogame.* is not served): a call's code and content. */
public class KGResult<T> {
    public static final int SUCCESS = 200;
    public static final int USER_CANCELED = 9001;
    public static final int NOT_LOGGED_IN = -401;

    private final int code;
    private final String description;
    private final T content;

    KGResult(int code, String description, T content) {
        this.code = code;
        this.description = description;
        this.content = content;
    }

    static <T> KGResult<T> success(T content) {
        return new KGResult<>(SUCCESS, "", content);
    }

    static <T> KGResult<T> error(int code, String description) {
        return new KGResult<>(code, description, null);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return description;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public T getContent() {
        return content;
    }
}
