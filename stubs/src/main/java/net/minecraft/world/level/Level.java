package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/** Stand-in: a flat world (stone up to y 63) with placed blocks and the entities in it. */
public abstract class Level {
    private final boolean clientSide;
    protected final Map<BlockPos, BlockState> placedBlocks;
    private final Scoreboard scoreboard;
    private final GameRules gameRules;
    private final DamageSources damageSources = new DamageSources();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final Map<ResourceLocation, Integer> soundsPlayed = new HashMap<>();
    protected long gameTime;

    protected Level(boolean clientSide, Map<BlockPos, BlockState> placedBlocks, Scoreboard scoreboard, GameRules gameRules) {
        this.clientSide = clientSide;
        this.placedBlocks = placedBlocks;
        this.scoreboard = scoreboard;
        this.gameRules = gameRules;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public abstract List<? extends Player> players();

    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockState getBlockState(BlockPos pos) {
        return placedBlocks.getOrDefault(pos, pos.getY() <= 63 ? BlockState.STONE : BlockState.AIR);
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        // Stores the state with no neighbour updates and always reports true; vanilla returns
        // false for an unchanged state or a position outside the world's height.
        placedBlocks.put(pos, state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isSolid(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return !getBlockState(pos).getCollisionShape(this, pos).isEmpty();
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only counts plays per sound id; unlike vanilla, nothing is sent to players, and
        // position, volume, pitch and the excluded player are ignored.
        soundsPlayed.merge(sound.getLocation(), 1, Integer::sum);
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** How often a sound was played here, as the sound engine would have heard it. */
    public int timesPlayed(ResourceLocation sound) {
        return soundsPlayed.getOrDefault(sound, 0);
    }

    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public boolean addFreshEntity(Entity entity) {
        // Always reports success, and an entity whose UUID is already present replaces the old
        // one; vanilla refuses such a duplicate and returns false.
        addEntity(entity);
        return true;
    }

    public void addEntity(Entity entity) {
        Entity previous = entities.put(entity.getUUID(), entity);
        if (previous != null) {
            entitiesById.remove(previous.getId());
        }
        entitiesById.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        if (entities.get(entity.getUUID()) == entity) {
            entities.remove(entity.getUUID());
            entitiesById.remove(entity.getId());
        }
    }
}
