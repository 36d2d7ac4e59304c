package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in: a named key binding with its held state. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        ALL.add(this);
    }

    /** Presses or releases every binding on this key, as the keyboard handler does. */
    public static void set(int key, boolean down) {
        ALL.stream().filter(mapping -> mapping.key == key).forEach(mapping -> mapping.down = down);
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == key;
    }

    public boolean isDown() {
        return down;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }
}
