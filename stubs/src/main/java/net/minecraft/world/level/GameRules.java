package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Stand-in: the boolean game rules the host knows. */
public class GameRules {
    public static final Key RULE_KEEPINVENTORY = new Key("keepInventory");
    private final Map<Key, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key key) {
        // Unset rules read false here, whatever their vanilla default.
        return values.getOrDefault(key, false);
    }

    public void set(Key key, boolean value) {
        values.put(key, value);
    }

    public record Key(String id) {
    }
}
