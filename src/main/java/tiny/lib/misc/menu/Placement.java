package tiny.lib.misc.menu;

/**
 * Where a new menu item goes: the start, the end, or just before the trailing items.
 */
public enum Placement {
    /**
     * Fügt das Menü-element an Anfang des Menu ein.
     */
    First,
    /**
     * Fügt das Menü-element ans ende des Menu ein.
     */
    Last,
    /**
     * Fügt das Menü-element direkt vor den Menuelementen die sich am Ende des Menus befinden ein.
     */
    BeforeLast
}
