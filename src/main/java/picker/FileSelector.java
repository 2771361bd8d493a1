package picker;

/**
 * The game player's fileSelector: the player names it; nothing of it is called yet.
 */
public class FileSelector {
}
