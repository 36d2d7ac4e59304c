package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in: a mob with a target and NoAI; hostile ones chase and hit the nearest survival player. */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity value) {
        target = value;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean value) {
        noAi = value;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    /** The host has no spawn gear to roll, so spawning only settles the mob's facing. */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) {
        yHeadRot = getYRot();
        yBodyRot = getYRot();
        return groupData;
    }

    protected boolean isHostile() {
        return false;
    }

    @Override
    protected void aiStep() {
        zza = 0.0F;
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (noAi || !isHostile()) {
            return;
        }
        // A new target is chosen only from players within a fixed 16 blocks, unlike Minecraft,
        // where target goals pick from more kinds of entity within the follow-range attribute.
        if (target == null || !target.isAlive() || target instanceof Player player && (player.isCreative() || player.isSpectator()) || distanceTo(target) > 16.0F) {
            target = level.players().stream()
                    .filter(player -> player.isAlive() && !player.isCreative() && !player.isSpectator() && distanceTo(player) <= 16.0F)
                    .min((a, b) -> Double.compare(distanceToSqr(a), distanceToSqr(b)))
                    .orElse(null);
        }
        if (target == null) {
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(target.getZ() - getZ(), target.getX() - getX())) - 90.0F;
        setYRot(yaw);
        yHeadRot = yaw;
        yBodyRot = yaw;
        double reach = getBbWidth() * 2.0 * getBbWidth() * 2.0 + target.getBbWidth();
        if (distanceToSqr(target) > reach) {
            // Walking is plain forward input straight at the target, with none of the pathfinding
            // that Minecraft's mob navigation gives.
            zza = getSpeed();
        } else if (attackCooldown <= 0) {
            attackCooldown = 20;
            target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }
}
