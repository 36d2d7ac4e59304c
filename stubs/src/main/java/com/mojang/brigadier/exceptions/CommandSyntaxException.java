package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** Stand-in: a command that could not be parsed or run, with where it went wrong. */
public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;
    private final boolean unknownLiteral;

    public CommandSyntaxException(String message) {
        this(message, null, -1, false);
    }

    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor(), false);
    }

    public CommandSyntaxException(String message, String input, int cursor, boolean unknownLiteral) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
        this.unknownLiteral = unknownLiteral;
    }

    public static CommandSyntaxException unknownCommand(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error", reader.getString(), reader.getCursor(), true);
    }

    public boolean isUnknownLiteral() {
        return unknownLiteral;
    }

    public int getCursor() {
        return cursor;
    }

    /** The game's format: the message, then the input up to the error and a marker. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return super.getMessage();
        }
        int from = Math.max(0, cursor - 10);
        return super.getMessage() + "\n" + (from > 0 ? "..." : "") + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
