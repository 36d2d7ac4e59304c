package net.neoforged.fml.event.lifecycle;

/** Stand-in: client setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
