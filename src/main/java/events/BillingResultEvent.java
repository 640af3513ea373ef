package events;

/** Play Billing answered a purchase flow: its response code and debug message. */
public class BillingResultEvent {
    public final int code;
    public final String message;

    public BillingResultEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
