package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Stand-in: the default font's glyph advances, 9 pixels a line. */
public class Font {
    public final int lineHeight = 9;

    public int width(char glyph) {
        return switch (glyph) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 't', 'I', '[', ']', '(', ')', '"' -> 4;
            case 'f', 'k', '<', '>', '{', '}' -> 5;
            default -> 6;
        };
    }

    /**
     * The game's font skips § formatting codes; this sums every character's advance.
     */
    public int width(String text) {
        int width = 0;
        for (char glyph : text.toCharArray()) {
            width += width(glyph);
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
