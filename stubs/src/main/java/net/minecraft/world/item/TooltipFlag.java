package net.minecraft.world.item;

/** Stand-in: whether advanced tooltips are shown. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
