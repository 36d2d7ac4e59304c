package net.minecraft.client;

/** Stand-in: frames are drawn on tick boundaries, so no partial tick has passed. */
public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 0.0F;
    }
}
