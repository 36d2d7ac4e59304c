package net.neoforged.fml.event.lifecycle;

/** Stand-in: common setup. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
