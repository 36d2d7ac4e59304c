/*
 * Sends /Evvenia commands through the server's dispatcher and checks feedback text, effects on
 * entities, argument bounds and which sources can see which branches. TestGame.command runs a line
 * as the test player. runAs builds a source with a chosen permission level and player, or with
 * none for the console, and collects its feedback in a list. Replies are compared as exact ordered
 * lists, so a change in any wording or in reply order fails these tests.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.evvenia.compat.EvveniaEquipment;
import org.junit.jupiter.api.Test;

class CommandTest {
    @Test
    void evveniaSubcommandsRunAndAnswer() throws Exception {
        ServerPlayer dev = TestGame.start();
        TestGame.command("/Evvenia summon minecraft:zombie");
        TestGame.command("/Evvenia usage set @s 3");
        TestGame.command("/Evvenia usage get @s");
        TestGame.command("/Evvenia cooldown add @s 5");
        TestGame.command("/Evvenia debug malfunction");
        TestGame.command("/Evvenia debug blackwall");
        TestGame.command("/Evvenia afterimage spawn ~ ~ ~5 @s 2");
        // There is one reply per command, in command order, except the malfunction, which adds an
        // action-bar line before its chat line.
        assertEquals(List.of("Summoned Zombie with a Evvenia.", "Set Evvenia usage to 3 for 1 entities.", "Dev Evvenia usage: 3",
                "Added 5.0s Evvenia cooldown to 1 entities.", "[Action bar] Cyberware offline: malfunction.",
                "Cyberware Malfunction applied to you for 6 seconds.", "Previewing Blackwall interference and entity burn for 2 seconds.",
                "Spawned green afterimage for Dev for 2.0s."), TestGame.shown());
        Mob zombie = dev.serverLevel().getEntitiesOfClass(Mob.class, dev.getBoundingBox().inflate(2), mob -> true).get(0);
        // The summoned zombie wears the Evvenia equipment and is marked persistent, so it does not
        // despawn.
        assertTrue(EvveniaEquipment.isEquipped(zombie) && zombie.isPersistenceRequired());
        TestGame.command("/Evvenia debug blackwall death");
        // The death variant kills the player outright.
        assertTrue(!dev.isAlive() && TestGame.shown().contains("Testing a real Blackwall death."));
    }

    @Test
    void usageAndCooldownBranches() throws Exception {
        ServerPlayer dev = TestGame.start();
        // Nine zombies plus the player make the 10 entities that @e finds.
        for (int index = 0; index < 9; index++) {
            TestGame.spawn(EntityType.ZOMBIE, 0.5, 64, 20 + index);
        }
        TestGame.command("/Evvenia usage get @e");
        // The reply gives the full count but lists only eight name=0 pairs, followed by an
        // ellipsis.
        assertTrue(TestGame.shown().get(0).matches("Evvenia usage for 10 entities:( \\S+=0){8} \\.\\.\\."));
        // Zero removes the record or the cooldown rather than storing it.
        dev.setItemSlot(EquipmentSlot.CHEST, new net.minecraft.world.item.ItemStack(net.evvenia.init.EvveniaItems.EVVENIA_CHESTPLATE.get()));
        TestGame.command("/Evvenia cooldown add @s 5");
        TestGame.command("/Evvenia cooldown add @s 0");
        TestGame.command("/Evvenia usage set @s 4");
        TestGame.command("/Evvenia usage set @s 0");
        TestGame.command("/Evvenia usage get @s");
        assertTrue(TestGame.shown().contains("Dev Evvenia usage: 0"));
        TestGame.tick(1);
        TestGame.key(org.lwjgl.glfw.GLFW.GLFW_KEY_Z, 0);
        TestGame.tick(1);
        // Once the cooldown and usage are back to zero, pressing Z starts a charge at once.
        assertTrue(TestGame.shown().contains("[Action bar] Evvenia charging..."), "a zero cooldown left nothing to wait for");

        // Each of these fails: a player and an item are not summonable mobs, an unknown id is
        // rejected, and the usage and afterimage duration arguments have minimums of 0 and 0.05.
        TestGame.command("/Evvenia summon minecraft:player");
        TestGame.command("/Evvenia summon minecraft:item");
        TestGame.command("/Evvenia summon evvenia:nothing");
        TestGame.command("/Evvenia usage set @s -1");
        TestGame.command("/Evvenia afterimage spawn ~ ~ ~5 @s 0");
        // The last two are Brigadier parse errors, showing the context snippet and the <--[HERE]
        // marker.
        assertEquals(List.of("Unknown or unsummonable mob: minecraft:player", "That entity is not a mob: minecraft:item",
                "Unknown or unsummonable mob: evvenia:nothing", "Integer must not be less than 0, found -1\n...ge set @s <--[HERE]",
                "Double must not be less than 0.05, found 0.0\n...~ ~ ~5 @s <--[HERE]"), TestGame.shown());
    }

    /**
     * Feedback reaches the list through the source's message sink. The source sits at the origin
     * of the test player's level under the name Server, and a null player gives a console-like
     * source.
     */
    private static List<String> runAs(ServerPlayer player, int permission, String command) {
        List<String> feedback = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(message -> feedback.add(message.getString()), Vec3.ZERO, new Vec2(0, 0),
                TestGame.dev().serverLevel(), permission, "Server", player, TestGame.dev().server);
        // performPrefixedCommand accepts the leading slash that the test strings carry.
        source.getServer().getCommands().performPrefixedCommand(source, command);
        return feedback;
    }

    @Test
    void permissionRulesHideWhatASourceMayNotUse() throws Exception {
        ServerPlayer dev = TestGame.start();
        ServerPlayer guest = dev.server.getPlayerList().login("Guest", UUID.randomUUID(), false, false);
        // At level 0 the /Evvenia root is hidden, so the dispatcher reports an unknown command.
        assertTrue(runAs(guest, 0, "/Evvenia usage get @s").get(0).startsWith("Unknown or incomplete command"), "no /Evvenia without permission");
        // Level 2 is enough for usage get.
        assertEquals(List.of("Guest Evvenia usage: 0"), runAs(guest, 2, "/Evvenia usage get @s"));
        // The console has every permission but is no player, so debug and afterimage are hidden from it.
        assertEquals(List.of("Set Evvenia usage to 2 for 1 entities."), runAs(null, 4, "/Evvenia usage set Guest 2"));
        assertTrue(runAs(null, 4, "/Evvenia debug malfunction").get(0).startsWith("Unknown or incomplete command"));
        assertTrue(runAs(null, 4, "/Evvenia afterimage spawn 0 64 0 Guest 1").get(0).startsWith("Unknown or incomplete command"));
        // Even for a player, level 1 is not enough for summon.
        assertTrue(runAs(dev, 1, "/Evvenia summon minecraft:zombie").get(0).startsWith("Unknown or incomplete command"));
    }
}
