package events;

/** An expression album changed (type 1: downloaded); name is the album's. */
public class ExpressionChangeEvent {
    public final int type;
    public final String name;

    public ExpressionChangeEvent(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
