package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/** Stand-in: anything that lives in a level, with position, motion and simple block collision. */
public abstract class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private final int id = nextId++;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean removed;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private int remainingFireTicks;
    private final CompoundTag persistentData = new CompoundTag();
    protected final RandomSource random = RandomSource.create();
    protected boolean onGround;
    public boolean hurtMarked;
    public int invulnerableTime;
    public int tickCount;
    public float fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0, 0.0, 0.0);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID value) {
        uuid = value;
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double newX, double newY, double newZ) {
        x = newX;
        y = newY;
        z = newZ;
        double half = type.getWidth() / 2.0;
        bb = new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public void moveTo(double newX, double newY, double newZ, float newYRot, float newXRot) {
        setPos(newX, newY, newZ);
        setYRot(newYRot);
        setXRot(newXRot);
    }

    public void teleportTo(double newX, double newY, double newZ) {
        setPos(newX, newY, newZ);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float value) {
        yRot = value;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float value) {
        xRot = value;
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 value) {
        deltaMovement = value;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean value) {
        onGround = value;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean value) {
        shiftKeyDown = value;
    }

    /**
     * Follows shiftKeyDown; the game reads the crouching pose, which stays off while a player
     * flies with sneak held.
     */
    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public void setSwimming(boolean value) {
        swimming = value;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Always the type name; the game returns a custom name when one is set.
     */
    public Component getName() {
        return type.getDescription();
    }

    /**
     * The game adds team formatting and a hover event here.
     */
    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public PlayerTeam getTeam() {
        return level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean isAlliedTo(Entity other) {
        PlayerTeam team = getTeam();
        return team != null && team == other.getTeam();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void kill() {
        discard();
    }

    public void tick() {
        tickCount++;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        // No fire immunity or water check here; in the game water puts the fire out and
        // fire-immune entities take no burn damage.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && !level.isClientSide()) {
                hurt(damageSources().onFire(), 1.0F);
            }
            remainingFireTicks--;
        }
    }

    /** Moves by delta, stopped by solid blocks at the feet of the target column and landing on top of them. */
    public void move(Vec3 delta) {
        double newX = x + delta.x;
        double newZ = z + delta.z;
        double newY = y + delta.y;
        if (level.isSolid(newX, y, newZ)) {
            newX = x;
            newZ = z;
        }
        onGround = false;
        if (delta.y <= 0.0 && level.isSolid(newX, newY, newZ)) {
            newY = Math.floor(newY) + 1.0;
            onGround = true;
            fallDistance = 0.0F;
        } else if (delta.y > 0.0 && level.isSolid(newX, newY + getBbHeight(), newZ)) {
            newY = y;
        }
        setPos(newX, newY, newZ);
    }

    /** Copies what the game's sync shows a client: position, rotation, motion and state. */
    public void syncFrom(Entity server) {
        uuid = server.uuid;
        setPos(server.x, server.y, server.z);
        yRot = server.yRot;
        xRot = server.xRot;
        deltaMovement = server.deltaMovement;
        removed = server.removed;
        sprinting = server.sprinting;
        shiftKeyDown = server.shiftKeyDown;
        remainingFireTicks = server.remainingFireTicks;
        onGround = server.onGround;
        tickCount = server.tickCount;
    }
}
