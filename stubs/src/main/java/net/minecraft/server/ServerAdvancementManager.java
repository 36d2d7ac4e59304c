package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModLoader;

/** Stand-in: advancements read from data/<ns>/advancement/<path>.json on the mods' classpath. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> loaded = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        return loaded.computeIfAbsent(id, ServerAdvancementManager::read).orElse(null);
    }

    private static Optional<AdvancementHolder> read(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ModLoader.resources().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement title = json.has("display") ? json.getAsJsonObject("display").get("title") : null;
            Component name = title == null ? Component.literal(id.toString())
                    : title.isJsonObject() ? Component.translatable(title.getAsJsonObject().get("translate").getAsString())
                    : Component.literal(title.getAsString());
            // Only the title and the criterion names are kept, and requirements, rewards and
            // parents are ignored, so isDone needs every criterion.
            return Optional.of(new AdvancementHolder(id, name, json.getAsJsonObject("criteria").keySet()));
        } catch (Exception exception) {
            throw new IllegalStateException("Bad advancement " + path, exception);
        }
    }
}
