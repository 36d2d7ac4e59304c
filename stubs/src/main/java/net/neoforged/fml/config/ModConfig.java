package net.neoforged.fml.config;

/** Stand-in: config types; each is kept in config/<modid>-<type>.toml. */
public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
