package events;

/** A purchase or subscription changed; listeners refresh tasks and account. */
public class OrderChangeEvent {
}
