package net.evvenia.canto;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The entity a player aims the Canto at. The same search serves the server's quickhacks and the
 * local player's HUD, so both agree on the target.
 */
public final class CantoTargets {
    /**
     * Matches the "RANGE 24m" shown on the HUD.
     */
    private static final double RANGE = 24.0D;

    private CantoTargets() {
    }

    /**
     * The living entity whose box the view ray enters first within range, in line of sight.
     * Spectators and the player itself are skipped; null when nothing is aimed at.
     */
    public static LivingEntity find(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(RANGE));
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(RANGE),
                entity -> entity != player && entity.isAlive() && !entity.isSpectator())) {
            Optional<Vec3> hit = candidate.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < nearestDistance && player.hasLineOfSight(candidate)) {
                nearest = candidate;
                nearestDistance = eye.distanceToSqr(hit.get());
            }
        }
        return nearest;
    }
}
