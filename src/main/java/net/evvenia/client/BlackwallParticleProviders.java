/*
 * Registers client factories for two particle types, each building a small full-bright particle
 * from the spawn position, velocity and the type's sprite set. Both kinds skip collision, step
 * through their sprites by age and fade out near the end of their life. The flame rises slowly and
 * may darken, while the spark flies faster and dies sooner.
 */
package net.evvenia.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.evvenia.init.BlackwallParticles;

/**
 * Registered on the mod bus, where particle provider registration is fired.
 */
@EventBusSubscriber(modid = "evvenia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BlackwallParticleProviders {
    private BlackwallParticleProviders() {}

    @SubscribeEvent
    public static void register(RegisterParticleProvidersEvent event) {
        // Full-bright red flame motes.
        event.registerSpriteSet(BlackwallParticles.FLAME.get(), sprites -> (type, level, x, y, z, vx, vy, vz) ->
                new RedFlame(level, x, y, z, vx, vy, vz, sprites));
        // Small full-bright red sparks.
        event.registerSpriteSet(BlackwallParticles.SPARK.get(), sprites -> (type, level, x, y, z, vx, vy, vz) ->
                new RedSpark(level, x, y, z, vx, vy, vz, sprites));
    }

    private static final class RedFlame extends TextureSheetParticle {
        private final SpriteSet sprites;
        /**
         * Chosen once per particle: about 40% of flames fade towards black over their life.
         */
        private final boolean darkens;
        /**
         * A random green tint is kept so darkening scales it along with red and blue.
         */
        private final float green;

        private RedFlame(
                ClientLevel level,
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz,
                SpriteSet sprites
        ) {
            super(level, x, y, z, vx, vy, vz);
            this.sprites = sprites;
            this.hasPhysics = false;
            // Sideways spawn velocity is damped to 18%, and vertical speed is always upward, at
            // least 0.035, whatever the sign of vy.
            this.xd = vx * 0.18D;
            this.yd = 0.035D + Math.abs(vy) * 0.34D;
            this.zd = vz * 0.18D;
            this.friction = 0.93F;
            // Size ranges from 0.10 to just under 0.19, and lifetime from 12 to 21 ticks.
            this.quadSize = 0.10F + this.random.nextFloat() * 0.09F;
            this.lifetime = 12 + this.random.nextInt(10);
            this.darkens = this.random.nextFloat() < 0.40F;
            this.green = 0.09F + this.random.nextFloat() * 0.08F;
            this.setColor(1.0F, this.green, 0.10F);
            this.pickSprite(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            this.setSpriteFromAge(this.sprites);
            // Darkening flames scale color by remaining life with a floor of 0.04; for example,
            // age 10 of 20 gives half brightness.
            float color = this.darkens ? Math.max(0.04F, 1.0F - (float) this.age / (float) this.lifetime) : 1.0F;
            this.setColor(color, this.green * color, 0.10F * color);
            // Opaque until the last 5 ticks, then a linear fade; age 18 of 20 gives alpha 0.4.
            this.alpha = Math.min(1.0F, (this.lifetime - this.age) / 5.0F);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        @Override
        protected int getLightColor(float partialTick) {
            // Packed maximum block and sky light, so the particle ignores world lighting.
            return 0xF000F0;
        }
    }

    private static final class RedSpark extends TextureSheetParticle {
        private final SpriteSet sprites;

        private RedSpark(
                ClientLevel level,
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz,
                SpriteSet sprites
        ) {
            super(level, x, y, z, vx, vy, vz);
            this.sprites = sprites;
            this.hasPhysics = false;
            // Spawn velocity is amplified 1.7 times, but friction 0.78 slows it quickly, giving
            // short fast bursts.
            this.xd = vx * 1.7D;
            this.yd = Math.abs(vy) * 1.1D + 0.035D;
            this.zd = vz * 1.7D;
            this.friction = 0.78F;
            this.quadSize = 0.055F + this.random.nextFloat() * 0.055F;
            // Lifetime ranges from 6 to 11 ticks.
            this.lifetime = 6 + this.random.nextInt(6);
            this.setColor(1.0F, 0.08F, 0.16F);
            this.pickSprite(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            this.setSpriteFromAge(this.sprites);
            // Fades over the last 4 ticks.
            this.alpha = Math.min(1.0F, (this.lifetime - this.age) / 4.0F);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        @Override
        protected int getLightColor(float partialTick) {
            return 0xF000F0;
        }
    }
}
