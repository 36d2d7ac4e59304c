package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Stand-in: a core shader read from shaders/core/<name>.json with its two programs; nothing is
 * compiled, but a missing file fails as in the game and getUniform answers for declared uniforms.
 */
public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        name = id.toString();
        JsonObject json;
        try (InputStream in = provider.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json"))) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String program : new String[] {"vertex", "fragment"}) {
            ResourceLocation source = ResourceLocation.parse(json.get(program).getAsString());
            String extension = program.equals("vertex") ? ".vsh" : ".fsh";
            provider.open(ResourceLocation.fromNamespaceAndPath(source.getNamespace(), "shaders/core/" + source.getPath() + extension)).close();
        }
        // Here the uniforms array must be present, where the game reads it as optional; only names
        // are kept, not types or default values.
        for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
            String uniformName = uniform.getAsJsonObject().get("name").getAsString();
            uniforms.put(uniformName, new Uniform(uniformName));
        }
    }

    public String getName() {
        return name;
    }

    public Uniform getUniform(String uniformName) {
        return uniforms.get(uniformName);
    }
}
