package com.lorrelix.api.model;

/** The AI server's answer: result 0 on success, its data, and a message otherwise. */
public class AICommonBean<T> {
    public int result = -1;
    public String message;
    public T data;

    public boolean isSuccess() {
        return result == 0;
    }
}
