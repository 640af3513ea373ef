package event;

/** The typing preview screen is to close. */
public class KnowCloseEvent {
}
