package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in: true or false. */
public final class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Unlike Brigadier, quoted text is not read here, and empty input gets this invalid
        // message rather than an expected-boolean one.
        String word = reader.readUnquotedString();
        if (!word.equals("true") && !word.equals("false")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + word + "'", reader);
        }
        return Boolean.parseBoolean(word);
    }
}
