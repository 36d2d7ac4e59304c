package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Stand-in: the players in a level slept through the night. */
public class SleepFinishedTimeEvent extends Event {
    private final Level level;

    public SleepFinishedTimeEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
