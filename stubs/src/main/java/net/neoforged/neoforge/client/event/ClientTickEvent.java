package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Stand-in: fired before and after each client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
