package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Stand-in: the loaded mods; Curios counts when the host started with it. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private boolean curiosLoaded = true;

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        // Curios is loaded by the flag alone and gets no container.
        return modId.equals("curios") ? curiosLoaded : mods.containsKey(modId);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public Set<String> getModIds() {
        return mods.keySet();
    }

    void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    void setCuriosLoaded(boolean loaded) {
        curiosLoaded = loaded;
    }
}
