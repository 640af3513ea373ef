package imeevents;

/** The back key closed a panel of the keyboard. */
public class BackKeyEvent {
}
