package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Stand-in: draws GUI fills, gradients and text onto an image at the window's GUI scale. */
public class GuiGraphics {
    private final Graphics2D graphics;
    private final int scale;
    private final int width;
    private final int height;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final java.util.List<String> drawnText = new java.util.ArrayList<>();

    public GuiGraphics(BufferedImage image, int scale, MultiBufferSource.BufferSource bufferSource) {
        this.graphics = image.createGraphics();
        this.scale = scale;
        this.width = image.getWidth() / scale;
        this.height = image.getHeight() / scale;
        this.bufferSource = bufferSource;
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8 * scale));
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        // The pose stack is ignored by these fills and by text here, while the game transforms
        // each vertex by it.
        graphics.fillRect(Math.min(x1, x2) * scale, Math.min(y1, y2) * scale, Math.abs(x2 - x1) * scale, Math.abs(y2 - y1) * scale);
    }

    /** A fill drawn by a render type's shader: its quad goes to that type's buffer, not onto the image. */
    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {
        var consumer = bufferSource.getBuffer(type);
        consumer.addVertex(pose.last(), x1, y1, 0.0F).setColor(color);
        consumer.addVertex(pose.last(), x1, y2, 0.0F).setColor(color);
        consumer.addVertex(pose.last(), x2, y2, 0.0F).setColor(color);
        consumer.addVertex(pose.last(), x2, y1, 0.0F).setColor(color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        graphics.setPaint(new GradientPaint(0, y1 * scale, new Color(colorFrom, true), 0, y2 * scale, new Color(colorTo, true)));
        graphics.fillRect(Math.min(x1, x2) * scale, Math.min(y1, y2) * scale, Math.abs(x2 - x1) * scale, Math.abs(y2 - y1) * scale);
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        // Only the component's own colour counts here; the game also draws the styles and colours
        // of its sibling parts.
        ChatFormatting style = text instanceof MutableComponent mutable ? mutable.getColor() : null;
        return drawString(font, text.getString(), x, y, style != null ? style.getColor() : color, shadow);
    }

    /** Colours without alpha are drawn opaque, as the game's font does. */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (shadow) {
            glyphs(font, text, x + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2);
        }
        drawnText.add(text);
        return glyphs(font, text, x, y, color);
    }

    /** Every string drawn so far, in order, as a reader of the frame would see it. */
    public java.util.List<String> drawnText() {
        return drawnText;
    }

    private int glyphs(Font font, String text, int x, int y, int color) {
        graphics.setColor(new Color(color, true));
        int at = x;
        for (char glyph : text.toCharArray()) {
            graphics.drawString(String.valueOf(glyph), at * scale, (y + 7) * scale);
            at += font.width(glyph);
        }
        return at;
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
}
