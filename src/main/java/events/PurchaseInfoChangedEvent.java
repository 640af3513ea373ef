package events;

/** The stored in-app (coin pack) order changed: it is to be reported to the task server. */
public class PurchaseInfoChangedEvent {
}
