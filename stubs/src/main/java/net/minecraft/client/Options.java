package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

/** Stand-in: the client's options: movement keys, registered key mappings and hideGui. */
public class Options {
    public final KeyMapping keyUp = key("key.forward", GLFW.GLFW_KEY_W);
    public final KeyMapping keyLeft = key("key.left", GLFW.GLFW_KEY_A);
    public final KeyMapping keyDown = key("key.back", GLFW.GLFW_KEY_S);
    public final KeyMapping keyRight = key("key.right", GLFW.GLFW_KEY_D);
    public final KeyMapping keyJump = key("key.jump", GLFW.GLFW_KEY_SPACE);
    public final KeyMapping keyShift = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    /**
     * The game holds many more bindings, in an array; here there are only six movement keys.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift));
    public boolean hideGui;

    private static KeyMapping key(String name, int key) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, key, "key.categories.movement");
    }
}
