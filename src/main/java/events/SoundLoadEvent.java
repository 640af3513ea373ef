package events;

/** The sound loading dialog's state, posted while a built-in sound is being prepared. */
public class SoundLoadEvent {
    private final boolean loading;
    private final boolean finished;

    public SoundLoadEvent(boolean loading, boolean finished) {
        this.loading = loading;
        this.finished = finished;
    }

    public boolean isLoading() { return loading; }
    public boolean isFinished() { return finished; }
}
