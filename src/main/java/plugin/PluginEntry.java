package plugin;

/** One plugin of a game's js/plugins.js: its name, description and whether it is on. */
public final class PluginEntry {
    public final String name;
    public final String description;
    public boolean status;

    public PluginEntry(String name, String description, boolean status) {
        this.name = name;
        this.description = description;
        this.status = status;
    }
}
