package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Stand-in: the vanilla sounds the mod plays. */
public final class SoundEvents {
    /**
     * These holders are direct and their events go into no registry, unlike the game's, which are
     * registry references.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = Holder.direct(event("item.armor.equip_iron"));
    public static final SoundEvent BEACON_ACTIVATE = event("block.beacon.activate");
    public static final SoundEvent FIRECHARGE_USE = event("item.firecharge.use");
    public static final Holder<SoundEvent> RESPAWN_ANCHOR_DEPLETE = Holder.direct(event("block.respawn_anchor.deplete"));

    private SoundEvents() {
    }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
