/*
 * Checks the client-side HUD for the chestplate's usage and cooldown, and the afterimage renderer.
 * The HUD test sends usage payloads straight to the player and reads the rendered frame's text
 * after ticks, key presses and a respawn. The afterimage test spawns afterimages by command or
 * through a mob wearing the chestplate, then counts drawn vertices of a colour to see how many
 * boxes were rendered.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.evvenia.init.EvveniaItems;
import net.evvenia.network.SyncEvveniaUsagePayload;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class EvveniaClientTest {
    private static long verticesOfColor(int rgb) {
        TestGame.frameText();
        return TestGame.minecraft.renderBuffers().bufferSource().drawn().stream()
                .map(MultiBufferSource.Vertex::color).filter(color -> (color & 0xFFFFFF) == rgb).count();
    }

    @Test
    void hudShowsTheSyncedUsageAndCountsTheCooldownDown() throws Exception {
        ServerPlayer dev = TestGame.start();
        assertTrue(TestGame.frameText().stream().noneMatch(text -> text.startsWith("USAGE")), "no HUD without the chestplate");
        dev.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()));
        // This payload shows as "USAGE 3/10" and a 10.0 s cooldown, which matches 200 ticks at 20
        // ticks per second. After 100 more ticks it reads 5.0 s, so the client counts down on its
        // own between syncs.
        PacketDistributor.sendToPlayer(dev, new SyncEvveniaUsagePayload(3, 200, 300, 10, 200, true));
        TestGame.tick(1);
        assertTrue(TestGame.frameText().containsAll(java.util.List.of("USAGE  3/10", "COOLDOWN 10.0s")), TestGame.frameText().toString());
        TestGame.tick(100);
        assertTrue(TestGame.frameText().contains("COOLDOWN 5.0s"));
        // An all-zero payload with false turns the HUD to UNLIMITED and READY.
        PacketDistributor.sendToPlayer(dev, new SyncEvveniaUsagePayload(0, 0, 0, 10, 200, false));
        TestGame.tick(1);
        assertTrue(TestGame.frameText().containsAll(java.util.List.of("USAGE  UNLIMITED", "READY")));

        // A respawn makes a new player object: the usage synced before it stays, and a cooldown
        // still running keeps counting from where it was.
        TestGame.key(GLFW.GLFW_KEY_Z, 0);
        // Two Z presses twelve ticks apart leave the usage at 1 of 10.
        TestGame.tick(12);
        TestGame.key(GLFW.GLFW_KEY_Z, 0);
        TestGame.tick(1);
        assertTrue(TestGame.frameText().contains("USAGE  1/10"), TestGame.frameText().toString());
        TestGame.command("/kill @s");
        TestGame.tick(1);
        // The sync arrives while the player is dead. After 40 ticks dead and 20 after respawn, the
        // HUD still shows 2 uses and a cooldown below 10.0 s, so neither was reset by the new
        // player object.
        PacketDistributor.sendToPlayer(dev, new SyncEvveniaUsagePayload(2, 200, 300, 10, 200, true));
        TestGame.tick(40);
        TestGame.minecraft.respawn();
        // The respawned player gets a new chestplate because the HUD is drawn only while one is
        // worn.
        TestGame.dev().setItemSlot(EquipmentSlot.CHEST, new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()));
        TestGame.tick(20);
        assertTrue(TestGame.frameText().containsAll(java.util.List.of("USAGE  2/10", "COOLDOWN 7.1s")), TestGame.frameText().toString());
    }

    @Test
    void afterimagesAreCappedPerEntityLimitedByDistanceAndExpire() throws Exception {
        TestGame.start();
        // With a cap of 2, three spawns on the same entity must leave only two boxes. Two boxes of
        // twelve edges at two vertices each give 2 * 24 = 48 green vertices.
        TestGame.config("MAX_AFTERIMAGES_PER_ENTITY", 2);
        for (int index = 0; index < 3; index++) {
            TestGame.command("/Evvenia afterimage spawn ~ ~ ~5 @s 2");
        }
        TestGame.tick(1);
        assertEquals(2 * 24, verticesOfColor(0x55FF00), "two green boxes of twelve edges");
        // The afterimages stand 5 blocks away, beyond a 2.0 render distance, so none are drawn
        // until the distance is set back to 50.
        TestGame.config("AFTERIMAGE_RENDER_DISTANCE", 2.0);
        assertEquals(0, verticesOfColor(0x55FF00));
        TestGame.config("AFTERIMAGE_RENDER_DISTANCE", 50.0);
        // 40 ticks is two seconds at 20 ticks per second, the lifetime given as the command's last
        // argument.
        TestGame.tick(40);
        assertEquals(0, verticesOfColor(0x55FF00), "gone after two seconds");

        // A mob's stop sends its afterimages to every player until the stop ends.
        TestGame.config("EFFECT_DURATION_SECONDS", 1.0);
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0.5, 64, 6.5);
        // Nothing else is done after the zombie gets the chestplate. The cyan afterimages seen
        // after 30 ticks come from the mob's own stop, and they are gone 40 ticks later, past the
        // 1-second effect duration.
        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()));
        TestGame.tick(30);
        assertTrue(verticesOfColor(0x55FFFF) > 0, "cyan afterimages of the zombie's stop");
        TestGame.tick(40);
        assertEquals(0, verticesOfColor(0x55FFFF));
    }
}
