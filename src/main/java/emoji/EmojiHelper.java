package emoji;

/** Emoji helper of the keyboard. */
public class EmojiHelper {
}
