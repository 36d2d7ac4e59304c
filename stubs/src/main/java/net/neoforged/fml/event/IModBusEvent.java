package net.neoforged.fml.event;

/** Stand-in: marks events that belong on a mod's own bus. */
public interface IModBusEvent {
}
