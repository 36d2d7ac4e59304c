package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

/** Stand-in: a literal word or a typed argument in the command tree; a null type marks a literal. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final SuggestionProvider<S> suggestions;

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public SuggestionProvider<S> getSuggestions() {
        return suggestions;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String childName) {
        return children.get(childName);
    }

    /** A node the source may not use is invisible to it. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public void addChild(CommandNode<S> child) {
        CommandNode<S> existing = children.get(child.name);
        if (existing == null) {
            children.put(child.name, child);
        } else {
            // The duplicate's own command is dropped here; Brigadier's addChild puts the newer
            // command on the existing node before merging children.
            child.getChildren().forEach(existing::addChild);
        }
    }

    /** Reads this node's word or value, putting an argument's value under its name. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (type != null) {
            arguments.put(name, type.parse(reader));
        } else if (!reader.readUnquotedString().equals(name)) {
            reader.setCursor(start);
            throw CommandSyntaxException.unknownCommand(reader);
        }
    }
}
