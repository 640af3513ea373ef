package imeevents;

/** Asks the keyboard to release animations and key bitmaps. */
public class FreeMemoryEvent {
}
