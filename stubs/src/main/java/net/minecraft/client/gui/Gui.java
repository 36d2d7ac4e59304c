package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in: the chat and action bar the player sees, kept as lines in order. */
public class Gui {
    private final List<String> shown = new ArrayList<>();
    private Component actionBar = Component.empty();
    private int printed;

    public void show(Component message, boolean overlay) {
        if (!overlay) {
            shown.add(message.getString());
        } else if (!message.getString().equals(actionBar.getString())) {
            actionBar = message;
            shown.add("[Action bar] " + message.getString());
        }
    }

    public List<String> shown() {
        return shown;
    }

    /** The lines shown since the last call. */
    public List<String> takeNew() {
        List<String> fresh = new ArrayList<>(shown.subList(printed, shown.size()));
        printed = shown.size();
        return fresh;
    }
}
