package net.minecraft.world;

/** Stand-in: the /tick state; while frozen only players tick. */
public class TickRateManager {
    private boolean frozen;

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean value) {
        frozen = value;
    }
}
