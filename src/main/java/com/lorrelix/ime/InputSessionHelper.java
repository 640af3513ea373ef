package com.lorrelix.ime;

/** Holder for the state of one input session. */
public class InputSessionHelper {
}
