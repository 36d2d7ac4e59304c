package net.minecraft.client.particle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.fml.ModLoader;

/** Stand-in: particle providers and the live particles, which are created from received particle packets and ticked until they expire. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** Reads the type's assets/<ns>/particles/<name>.json for its textures, which a sprite set needs. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        List<ResourceLocation> textures = new ArrayList<>();
        try (InputStream in = ModLoader.resources().getResourceAsStream(path)) {
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")
                    .forEach(texture -> textures.add(ResourceLocation.parse(texture.getAsString())));
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to load description for particle " + id, exception);
        }
        providers.put(type, registration.create(new SpriteSet() {
            @Override
            public ResourceLocation get(int age, int lifetime) {
                return textures.get(age * (textures.size() - 1) / Math.max(1, lifetime));
            }

            @Override
            public ResourceLocation get(RandomSource source) {
                return textures.get(source.nextInt(textures.size()));
            }
        }));
    }

    /** As the client handles a particles packet: spread by the offsets, speed by a gaussian. */
    @SuppressWarnings("unchecked")
    public void createParticles(ClientLevel level, ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        // A count of zero makes no particle here; the game's packet handler then makes one at the
        // exact position, moving by the offsets times speed.
        for (int index = 0; provider != null && index < count; index++) {
            Particle particle = provider.createParticle(options, level,
                    x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                    random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
            // Once 16384 live particles exist, new ones are dropped; the game keeps 16384 per
            // render type and drops the oldest instead.
            if (particle != null && particles.size() < 16384) {
                particles.add(particle);
            }
        }
    }

    public void tick() {
        particles.removeIf(particle -> {
            particle.tick();
            return !particle.isAlive();
        });
    }

    public List<Particle> particles() {
        return particles;
    }
}
