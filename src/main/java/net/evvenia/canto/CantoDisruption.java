/*
 * Tracks two timed states on living entities, disabled and stunned, by storing an expiry game tick
 * in each entity's persistent data. Callers give a duration in ticks, and queries compare the
 * stored tick with the level's current game time, so a state ends by itself without any tick
 * handler. Two server-side listeners apply the effects: a stunned attacker's attack is cancelled,
 * and a disabled entity takes 5% more incoming damage.
 */
package net.evvenia.canto;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(modid = "evvenia")
public final class CantoDisruption {
    private static final String DISABLED_UNTIL = "evvenia_canto_disabled_until";
    private static final String STUNNED_UNTIL = "evvenia_canto_stunned_until";

    private CantoDisruption() {}

    public static void disable(LivingEntity target, int ticks) { setUntil(target, DISABLED_UNTIL, ticks); }
    public static boolean isDisabled(LivingEntity target) { return isActive(target, DISABLED_UNTIL); }
    public static void stun(LivingEntity target, int ticks) { setUntil(target, STUNNED_UNTIL, ticks); }
    public static boolean isStunned(LivingEntity target) { return isActive(target, STUNNED_UNTIL); }

    private static void setUntil(LivingEntity target, String key, int ticks) {
        long until = target.level().getGameTime() + ticks;
        // Keeps the later of the old and new expiry, so a shorter new state never cuts an active
        // longer one. For example, with 1100 stored and now 1000 + 40 = 1040, 1100 stays. A
        // missing key reads as 0.
        target.getPersistentData().putLong(key, Math.max(until, target.getPersistentData().getLong(key)));
    }

    private static boolean isActive(LivingEntity target, String key) {
        // A null target counts as inactive, and the state ends on the exact tick it expires.
        return target != null && target.getPersistentData().getLong(key) > target.level().getGameTime();
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!event.getEntity().level().isClientSide() && isStunned(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!event.getEntity().level().isClientSide() && isDisabled(event.getEntity())) event.setAmount(event.getAmount() * 1.05F);
    }
}
