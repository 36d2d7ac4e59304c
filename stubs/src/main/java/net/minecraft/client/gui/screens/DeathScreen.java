package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in: the death screen; the console's respawn leaves it. */
public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        // This stub adds no respawn button and shows no score, unlike the game.
        super(Component.literal("You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
        graphics.drawCenteredString(font, getTitle(), width / 2, 30, 0xFFFFFF);
        if (causeOfDeath != null) {
            graphics.drawCenteredString(font, causeOfDeath, width / 2, 85, 0xFFFFFF);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
