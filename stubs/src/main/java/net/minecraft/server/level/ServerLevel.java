package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** Stand-in: the overworld on the server; it ticks entities and records sounds and particles. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, Scoreboard scoreboard) {
        super(false, new HashMap<>(), scoreboard, new GameRules());
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    public Map<BlockPos, net.minecraft.world.level.block.state.BlockState> placedBlocks() {
        return placedBlocks;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The value is always 1.5, while the game derives it from the difficulty, the day count,
        // the moon phase and the chunk's inhabited time.
        return new DifficultyInstance(1.5F);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        return super.addFreshEntity(entity);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.level != null) {
            minecraft.particleEngine.createParticles(minecraft.level, particle, x, y, z, count, dx, dy, dz, speed);
        }
        // Gives back count and draws on the local client, while the game sends packets and returns
        // how many players received them.
        return count;
    }


    /** One game tick: game time moves and entities tick unless /tick freeze holds all but players. */
    public void tick() {
        boolean frozen = server.tickRateManager().isFrozen();
        if (!frozen) {
            gameTime++;
        }
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && (!frozen || entity instanceof Player)) {
                entity.tick();
            }
        }
    }
}
