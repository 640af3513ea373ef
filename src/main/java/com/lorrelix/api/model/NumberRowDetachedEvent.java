package com.lorrelix.api.model;

/** The number row was taken off the keyboard. */
public class NumberRowDetachedEvent {
}
