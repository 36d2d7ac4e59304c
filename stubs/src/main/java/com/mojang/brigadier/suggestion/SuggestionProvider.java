package com.mojang.brigadier.suggestion;

import java.util.List;

import com.mojang.brigadier.context.CommandContext;

/** Stand-in: the completions an argument offers. */
@FunctionalInterface
public interface SuggestionProvider<S> {
    List<String> getSuggestions(CommandContext<S> context);
}
