/*
 * Wraps one emoji string. Equality and hashing use only that text, so two instances of the same
 * emoji count as one recent entry.
 */
package android.view.emojicon.emoji;

/** One emoji of the emoji board. */
public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
