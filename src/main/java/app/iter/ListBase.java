/*
 * An empty abstract class that only places util.CursorUtils above its subclasses, such as
 * Iterables.
 */
package app.iter;

public abstract class ListBase extends util.CursorUtils {
}
