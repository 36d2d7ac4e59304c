/*
 * Shows a paged editor for the EvveniaConfig values. The constructor takes a snapshot of the
 * current config into text and toggle fields. init lays out a centered panel with a column of page
 * buttons, the current page's fields and toggles, and SAVE and CANCEL. Each toggle, page switch
 * and resize copies the edit box text back into the values map before widgets are rebuilt, because
 * rebuilding throws the old edit boxes away. SAVE parses and range-checks the fields and then
 * calls EvveniaConfig.update once. If anything fails, the message is shown and the screen stays
 * open.
 */
package net.evvenia.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.evvenia.config.EvveniaConfig;

/**
 * Number fields are kept as raw text per Setting until SAVE, so typed text survives page switches
 * and resizes. Toggles and growth mode are kept as fields and only written through
 * EvveniaConfig.update.
 */
public class EvveniaConfigScreen extends Screen {

    /**
     * ARGB colors; the top byte is alpha, so F2 and F0 panels are nearly opaque.
     */
    private static final int PANEL = 0xF20B1014;
    private static final int PANEL_ALT = 0xF2151D21;
    private static final int FIELD = 0xF0060A0D;
    private static final int CYAN = 0xFF39E8FF;
    private static final int LIME = 0xFF7CFF45;
    private static final int MUTED = 0xFF8EA2A8;
    private static final int DANGER = 0xFFFF5B68;

    private final Screen parent;
    /**
     * Holds text for all ten settings across every page. The constructor fills each key, so parse
     * lookups never see a missing entry.
     */
    private final Map<Setting, String> values = new EnumMap<>(Setting.class);
    /**
     * Holds only the edit boxes of the page currently shown; init clears it before each build.
     */
    private final List<FieldEntry> visibleFields = new ArrayList<>();
    /**
     * Labels are drawn by render rather than as widgets, so they are kept here alongside the
     * widget layout.
     */
    private final List<LabelEntry> visibleLabels = new ArrayList<>();

    private Page page = Page.CORE;
    private EvveniaConfig.CooldownGrowthMode cooldownGrowthMode;
    private boolean indestructible;
    private boolean safeUsageMechanicEnabled;
    private boolean keepOnDeath;
    /**
     * An empty component means there is no message to show; render checks its text before drawing.
     */
    private Component error = Component.empty();

    /**
     * Layout values are computed in init and read by renderBackground and render, so they always
     * match the current screen size.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int navWidth;

    public EvveniaConfigScreen(Screen parent) {
        super(Component.literal("Evvenia Control Deck"));
        this.parent = parent;
        cooldownGrowthMode = EvveniaConfig.cooldownGrowthMode();
        safeUsageMechanicEnabled = EvveniaConfig.safeUsageMechanicEnabled();
        indestructible = EvveniaConfig.indestructible();
        keepOnDeath = EvveniaConfig.keepOnDeath();
        // Fractional settings go through trim, so a whole value such as 30.0 appears as "30".
        values.put(Setting.EFFECT_DURATION, trim(EvveniaConfig.effectDurationSeconds()));
        values.put(Setting.BASE_COOLDOWN, trim(EvveniaConfig.baseCooldownSeconds()));
        values.put(Setting.MAX_COOLDOWN, trim(EvveniaConfig.maximumCooldownSeconds()));
        values.put(Setting.COOLDOWN_MULTIPLIER, trim(EvveniaConfig.cooldownMultiplier()));
        values.put(Setting.COOLDOWN_ADD_TICKS, Integer.toString(EvveniaConfig.cooldownAddTicks()));
        values.put(Setting.MAX_SAFE_USAGE, Integer.toString(EvveniaConfig.maximumSafeUsage()));
        values.put(Setting.USAGE_DECAY, Integer.toString(EvveniaConfig.usageDecaySecondsWithoutCooldown()));
        values.put(Setting.MOB_SPAWN_CHANCE, trim(EvveniaConfig.mobSpawnWithEvveniaChancePercent()));
        values.put(Setting.MAX_AFTERIMAGES, Integer.toString(EvveniaConfig.maxAfterimagesPerEntity()));
        values.put(Setting.RENDER_DISTANCE, trim(EvveniaConfig.afterimageRenderDistance()));
    }

    @Override
    protected void init() {
        // init runs again on each rebuildWidgets and resize, so stale entries from the previous
        // layout must be removed first.
        visibleFields.clear();
        visibleLabels.clear();

        // The panel is clamped to 300..540 wide and 220..310 tall. For example, a 427x240 screen
        // gives panelWidth min(540, max(300, 407)) = 407, panelHeight 220, and navWidth min(112,
        // max(88, 101)) = 101.
        panelWidth = Math.min(540, Math.max(300, this.width - 20));
        panelHeight = Math.min(310, Math.max(220, this.height - 20));
        panelX = (this.width - panelWidth) / 2;
        panelY = (this.height - panelHeight) / 2;
        navWidth = Math.min(112, Math.max(88, panelWidth / 4));

        int navX = panelX + 9;
        int navY = panelY + 55;
        int navButtonWidth = navWidth - 18;
        // One button per Page, in enum order, stacked 29 px apart (24 px button plus 5 px gap).
        // The button for the current page is drawn as selected.
        for (Page candidate : Page.values()) {
            addRenderableWidget(new CyberButton(
                    navX,
                    navY,
                    navButtonWidth,
                    24,
                    Component.literal(candidate.label),
                    button -> switchPage(candidate),
                    candidate == page,
                    false
            ));
            navY += 29;
        }

        // The content area starts 15 px right of the nav column. Subtracting 27 leaves that gap
        // plus a 12 px right margin.
        int contentX = panelX + navWidth + 15;
        int contentY = panelY + 68;
        int contentWidth = panelWidth - navWidth - 27;
        buildPage(contentX, contentY, contentWidth);

        // Both buttons are 80 wide. SAVE ends at right-97 and CANCEL starts at right-90, leaving 7
        // px between them and 10 px to the panel edge.
        int footerY = panelY + panelHeight - 31;
        addRenderableWidget(new CyberButton(panelX + panelWidth - 177, footerY, 80, 21, Component.literal("SAVE"),
                button -> saveAndClose(), false, true));
        addRenderableWidget(new CyberButton(panelX + panelWidth - 90, footerY, 80, 21, Component.literal("CANCEL"),
                button -> onClose(), false, false));
    }

    private void buildPage(int x, int y, int width) {
        int gap = 10;
        // Fields are placed in two columns, filled row by row. For example, width 280 gives
        // columnWidth 135: index 0 sits at x, index 1 at x+145, and index 2 on the next row. The
        // 46 px row pitch covers a 12 px label, a 20 px box and a gap.
        int columnWidth = (width - gap) / 2;
        Setting[] settings = page.settings;
        for (int index = 0; index < settings.length; index++) {
            int column = index % 2;
            int row = index / 2;
            int fieldX = x + column * (columnWidth + gap);
            int fieldY = y + row * 46;
            addNumberField(settings[index], fieldX, fieldY, columnWidth);
        }

        // CORE has one number field, so its three toggles take the other cells: right of row 0 and
        // both cells of row 1. COOLDOWN has four fields filling rows 0-1, so growth mode goes on
        // row 2 at y+92 across the full width.
        if (page == Page.CORE) {
            addToggle("Safe usage system", safeUsageMechanicEnabled, x + columnWidth + gap, y, columnWidth, button -> {
                // Text is captured before the rebuild, which recreates the edit boxes from values.
                // Without it, unsaved typing on this page would be lost.
                captureVisibleValues();
                safeUsageMechanicEnabled = !safeUsageMechanicEnabled;
                rebuildWidgets();
            });
            addToggle("Indestructible", indestructible, x, y + 46, columnWidth, button -> {
                captureVisibleValues();
                indestructible = !indestructible;
                rebuildWidgets();
            });
            addToggle("Keep on death", keepOnDeath, x + columnWidth + gap, y + 46, columnWidth, button -> {
                captureVisibleValues();
                keepOnDeath = !keepOnDeath;
                rebuildWidgets();
            });
        } else if (page == Page.COOLDOWN) {
            int modeY = y + 92;
            visibleLabels.add(new LabelEntry("Growth mode", x, modeY));
            // The mode button is always drawn as selected, and its caption is the enum constant
            // name.
            addRenderableWidget(new CyberButton(x, modeY + 12, width, 20, Component.literal(cooldownGrowthMode.name()),
                    button -> {
                        captureVisibleValues();
                        // The button flips MULTIPLY to ADD; any other current mode becomes
                        // MULTIPLY.
                        cooldownGrowthMode = cooldownGrowthMode == EvveniaConfig.CooldownGrowthMode.MULTIPLY
                                ? EvveniaConfig.CooldownGrowthMode.ADD
                                : EvveniaConfig.CooldownGrowthMode.MULTIPLY;
                        rebuildWidgets();
                    }, true, false));
        }
    }

    private void addNumberField(Setting setting, int x, int y, int width) {
        visibleLabels.add(new LabelEntry(setting.label, x, y));
        EditBox editBox = new EditBox(this.font, x, y + 12, width, 20, Component.literal(setting.label));
        // This caps typed input at 18 characters, which is enough for any in-range value.
        editBox.setMaxLength(18);
        editBox.setValue(values.get(setting));
        editBox.setTextColor(0xFFEAFDFF);
        editBox.setTextColorUneditable(MUTED);
        // Registering the box here is what lets captureVisibleValues read it back later.
        visibleFields.add(new FieldEntry(setting, editBox));
        addRenderableWidget(editBox);
    }

    private void addToggle(String label, boolean value, int x, int y, int width, Button.OnPress onPress) {
        visibleLabels.add(new LabelEntry(label, x, y));
        // A toggle shows its state as the caption and uses selected styling when on, so enabled
        // toggles stand out.
        addRenderableWidget(new CyberButton(x, y + 12, width, 20, Component.literal(value ? "ENABLED" : "DISABLED"),
                onPress, value, false));
    }

    private void switchPage(Page target) {
        // Clicking the current page does nothing, so any error message stays visible.
        if (target == page) {
            return;
        }
        captureVisibleValues();
        page = target;
        // The error is cleared because it may name a field that is not on the new page.
        error = Component.empty();
        rebuildWidgets();
    }

    // Keeps typed text across widget rebuilds
    private void captureVisibleValues() {
        for (FieldEntry field : visibleFields) {
            // This overwrites the stored text with whatever is currently in each visible box,
            // including invalid text, which is only checked on SAVE.
            values.put(field.setting, field.editBox.getValue());
        }
    }

    private void saveAndClose() {
        // This must run first so edits on the visible page are included in the parse.
        captureVisibleValues();
        try {
            // Arguments are evaluated left to right, so the first invalid field throws and update
            // is never called. Only that field's message is shown. Exceptions of this type thrown
            // by update itself are caught and shown the same way.
            EvveniaConfig.update(
                    parseDouble(Setting.EFFECT_DURATION),
                    parseDouble(Setting.BASE_COOLDOWN),
                    parseDouble(Setting.MAX_COOLDOWN),
                    cooldownGrowthMode,
                    parseDouble(Setting.COOLDOWN_MULTIPLIER),
                    parseInt(Setting.COOLDOWN_ADD_TICKS),
                    parseInt(Setting.MAX_SAFE_USAGE),
                    parseInt(Setting.USAGE_DECAY),
                    parseDouble(Setting.MOB_SPAWN_CHANCE),
                    parseInt(Setting.MAX_AFTERIMAGES),
                    parseDouble(Setting.RENDER_DISTANCE),
                    safeUsageMechanicEnabled,
                    indestructible,
                    keepOnDeath
            );
            // This is reached only if every value parsed and update returned normally.
            onClose();
        } catch (IllegalArgumentException exception) {
            error = Component.literal(exception.getMessage());
        }
    }

    private double parseDouble(Setting setting) {
        try {
            // Surrounding spaces are allowed. An out-of-range value is rethrown as a parse failure
            // so both cases share one message. For example, "200" for effect duration gives
            // "Effect duration (seconds) must be 0.5 to 120.".
            double value = Double.parseDouble(values.get(setting).trim());
            if (value < setting.min || value > setting.max) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(
                    setting.label + " must be " + trim(setting.min) + " to " + trim(setting.max) + "."
            );
        }
    }

    private int parseInt(Setting setting) {
        try {
            // Integer parsing rejects decimals, so "2.5" for safe usage gives "Maximum safe usage
            // must be 1 to 100.". The bounds are cast to int for the message.
            int value = Integer.parseInt(values.get(setting).trim());
            if (value < setting.min || value > setting.max) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(
                    setting.label + " must be " + (int) setting.min + " to " + (int) setting.max + "."
            );
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn in the background pass, so widgets and the text in render appear on
        // top of it.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(panelX - 2, panelY - 2, panelX + panelWidth + 2, panelY + panelHeight + 2, 0xB900E9FF);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 45, PANEL_ALT);
        graphics.fill(panelX, panelY + 44, panelX + panelWidth, panelY + 46, CYAN);
        graphics.fill(panelX + navWidth, panelY + 46, panelX + navWidth + 1, panelY + panelHeight - 39, 0x8847D7E6);
        graphics.fill(panelX, panelY + panelHeight - 39, panelX + panelWidth, panelY + panelHeight - 38, 0x6647D7E6);
        drawCircuit(graphics);
    }

    /**
     * These are decorative traces: a line and lime pad near the top right, and a short L-shaped
     * trace near the bottom-left footer text.
     */
    private void drawCircuit(GuiGraphics graphics) {
        int right = panelX + panelWidth;
        graphics.fill(right - 118, panelY + 12, right - 34, panelY + 13, 0x8857F3FF);
        graphics.fill(right - 34, panelY + 12, right - 33, panelY + 27, 0x8857F3FF);
        graphics.fill(right - 38, panelY + 25, right - 29, panelY + 29, LIME);
        graphics.fill(panelX + 11, panelY + panelHeight - 18, panelX + 66, panelY + panelHeight - 17, 0x6657F3FF);
        graphics.fill(panelX + 65, panelY + panelHeight - 23, panelX + 66, panelY + panelHeight - 17, 0x6657F3FF);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(this.font, "EVVENIA // CONFIG", panelX + 13, panelY + 12, CYAN, false);
        // The subtitle follows the current page, so it changes on each switch.
        graphics.drawString(this.font, page.description, panelX + 13, panelY + 27, MUTED, false);

        for (LabelEntry label : visibleLabels) {
            graphics.drawString(this.font, label.text, label.x, label.y, MUTED, false);
        }

        if (!error.getString().isEmpty()) {
            // The error is drawn in the footer, left of SAVE, at the content column's x.
            graphics.drawString(this.font, error, panelX + navWidth + 15, panelY + panelHeight - 25, DANGER, false);
        }
        graphics.drawString(this.font, "SERVER PROFILE", panelX + 12, panelY + panelHeight - 26, 0xFF5F7379, false);
    }

    @Override
    public void onClose() {
        // minecraft is set only once the screen has been shown. The parent is reopened whether the
        // close came from CANCEL, a successful SAVE or the escape key.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // super.resize runs init again and replaces every edit box, so typed text is saved before
        // that happens.
        captureVisibleValues();
        super.resize(minecraft, width, height);
    }

    // Whole numbers are shown without a fractional part
    private static String trim(double value) {
        // A value equal to its long cast has no fractional part. For example, 5.0 gives "5", while
        // 0.5 fails the test and gives "0.5".
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    /**
     * Constant order sets the order of the nav buttons from top to bottom. Each page lists the
     * settings it edits, in grid order.
     */
    private enum Page {
        CORE("CORE", "Hardware and activation rules", new Setting[]{Setting.EFFECT_DURATION}),
        COOLDOWN("COOLDOWN", "Recovery timing and growth", new Setting[]{
                Setting.BASE_COOLDOWN, Setting.MAX_COOLDOWN, Setting.COOLDOWN_MULTIPLIER, Setting.COOLDOWN_ADD_TICKS
        }),
        STRAIN("STRAIN", "Overuse limits and recovery", new Setting[]{Setting.MAX_SAFE_USAGE, Setting.USAGE_DECAY}),
        WORLD_FX("WORLD + FX", "Mob integration and visual load", new Setting[]{
                Setting.MOB_SPAWN_CHANCE, Setting.MAX_AFTERIMAGES, Setting.RENDER_DISTANCE
        });

        private final String label;
        private final String description;
        private final Setting[] settings;

        Page(String label, String description, Setting[] settings) {
            this.label = label;
            this.description = description;
            this.settings = settings;
        }
    }

    /**
     * Bounds are inclusive and shared by both parse methods; integer settings keep double bounds
     * and cast them when building the message.
     */
    private enum Setting {
        EFFECT_DURATION("Effect duration (seconds)", 0.5, 120.0),
        BASE_COOLDOWN("Base cooldown (seconds)", 0.0, 3600.0),
        MAX_COOLDOWN("Maximum cooldown (seconds)", 0.0, 86400.0),
        COOLDOWN_MULTIPLIER("Cooldown multiplier", 0.0, 100.0),
        COOLDOWN_ADD_TICKS("Cooldown added (ticks)", 0.0, 72000.0),
        MAX_SAFE_USAGE("Maximum safe usage", 1.0, 100.0),
        USAGE_DECAY("Usage recovery (seconds)", 1.0, 86400.0),
        MOB_SPAWN_CHANCE("Mob spawn chance (%)", 0.0, 100.0),
        MAX_AFTERIMAGES("Afterimages per entity", 1.0, 10000.0),
        RENDER_DISTANCE("Afterimage distance (blocks)", 1.0, 1024.0);

        private final String label;
        private final double min;
        private final double max;

        Setting(String label, double min, double max) {
            this.label = label;
            this.min = min;
            this.max = max;
        }
    }

    private record FieldEntry(Setting setting, EditBox editBox) {
    }

    private record LabelEntry(String text, int x, int y) {
    }

    /**
     * Drawn as a flat bordered box instead of the standard button texture. Selected marks the
     * current page or an enabled state, and primary marks SAVE.
     */
    private static class CyberButton extends Button {
        private final boolean selected;
        private final boolean primary;

        CyberButton(int x, int y, int width, int height, Component message, OnPress onPress, boolean selected, boolean primary) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.selected = selected;
            this.primary = primary;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean hot = isHoveredOrFocused();
            // Border priority is primary, then selected, then hover or focus, then a dim default.
            int border = primary ? LIME : selected ? CYAN : (hot ? MUTED : 0xFF33434A);
            int background = selected ? 0xE116343A : (hot ? 0xE1222D31 : FIELD);
            graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), border);
            graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, background);
            // A 2 px accent bar on the left edge marks selected and primary buttons.
            if (selected || primary) {
                graphics.fill(getX() + 1, getY() + 1, getX() + 3, getY() + getHeight() - 1, primary ? LIME : CYAN);
            }
            // Inactive buttons get gray text. Otherwise primary buttons use lime and selected ones
            // a brighter white. The 5 px margin keeps scrolling text clear of the accent bar.
            int color = !active ? 0xFF59666A : (primary ? LIME : (selected ? 0xFFE8FFFF : 0xFFD3E0E3));
            renderScrollingString(graphics, Minecraft.getInstance().font, 5, color);
        }
    }
}
