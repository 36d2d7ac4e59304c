package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Stand-in: a loaded advancement: its id, title and criteria. */
public record AdvancementHolder(ResourceLocation id, Component title, Set<String> criteria) {
}
