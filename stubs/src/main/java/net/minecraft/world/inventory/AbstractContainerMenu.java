package net.minecraft.world.inventory;

/** Stand-in: an open container; the host keeps no client copy of slots to push, so there is nothing to send. */
public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
