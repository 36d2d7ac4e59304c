package net.minecraft.commands.synchronization;

import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;

/** Stand-in: shared suggestion providers. */
public final class SuggestionProviders {
    /**
     * Unlike the game, this does not drop entity types disabled by feature flags and checks only
     * canSummon.
     */
    public static final SuggestionProvider<CommandSourceStack> SUMMONABLE_ENTITIES = context ->
            BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                    .filter(id -> BuiltInRegistries.ENTITY_TYPE.get(id).canSummon())
                    .map(Object::toString)
                    .toList();

    private SuggestionProviders() {
    }
}
