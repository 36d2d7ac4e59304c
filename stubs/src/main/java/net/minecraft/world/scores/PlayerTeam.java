package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

/** Stand-in: a scoreboard team. */
public class PlayerTeam {
    private final String name;
    private ChatFormatting color = ChatFormatting.RESET;
    /**
     * Fixed here; vanilla lets this be changed.
     */
    private final boolean allowFriendlyFire = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public void setColor(ChatFormatting value) {
        color = value;
    }

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }
}
