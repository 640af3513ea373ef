package events;

/** New replies to the user's feedback came from the feedback server. */
public class FeedbackEvent {
}
