package panel;

/** The upper panel that was open before the input helper took its place. */
public class PanelStateTracker {
    /** Told when a keyboard change waits to be applied. */
    public interface Listener {
        void onPendingKeyboardChanged();
    }

    private String openFeature;

    public void setOpenFeature(String name) {
        openFeature = name;
    }

    public String getOpenFeature() {
        return openFeature;
    }

    public void reset() {
        openFeature = null;
    }
}
