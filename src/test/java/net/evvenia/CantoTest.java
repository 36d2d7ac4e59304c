/*
 * Drives the Canto quickhacks through a running test game. Key presses select and upload hacks and
 * are answered on the action bar. RAM is spent and regenerates, while cooldowns, stuns and
 * malfunctions block use. Blackwall damage lands in pulses and chains to nearby mobs, and its
 * overlays and particles appear and then expire. withCanto puts the deck in the offhand, still
 * places motionless zombies along z, and press sends one key and returns what was shown after one
 * tick. RAM states are forced by writing the player's persistent "evvenia_canto_ram" value.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.evvenia.canto.CantoDisruption;
import net.evvenia.canto.CantoHacks;
import net.evvenia.canto.CantoRam;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModItems;
import net.evvenia.server.BlackwallBurnServer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CantoTest {
    /**
     * Ticks once so the offhand deck takes effect, then calls shown() and drops its result, so the
     * exact message lists asserted later hold only what the test steps produce.
     */
    private static ServerPlayer withCanto() throws Exception {
        ServerPlayer dev = TestGame.start();
        dev.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(EvveniaModItems.MILITECH_CANTO_MK_6.get()));
        TestGame.tick(1);
        TestGame.shown();
        return dev;
    }

    /**
     * With AI off the zombie stays at x 0.5, y 64 and the given z, so distances and ordering along
     * z stay fixed for the whole test.
     */
    private static Zombie still(double z) {
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0.5, 64, z);
        zombie.setNoAi(true);
        return zombie;
    }

    /**
     * Ticks once after the key, then returns the messages shown by that point.
     */
    private static List<String> press(int key, int modifiers) {
        TestGame.key(key, modifiers);
        TestGame.tick(1);
        return TestGame.shown();
    }

    @Test
    void keysUploadCycleAndRefuseQuickhacks() throws Exception {
        ServerPlayer dev = withCanto();
        // Before any mob exists, the key's only reply is the no-target message.
        assertEquals(List.of("[Action bar] No target in range."), press(GLFW.GLFW_KEY_X, 0));
        Zombie zombie = still(6.5);
        TestGame.tick(1);
        assertTrue(press(GLFW.GLFW_KEY_X, 0).contains("[Action bar] Short Circuit uploaded to Zombie."));
        // The Short Circuit upload is confirmed by three effects on the zombie: lost health, a
        // stun and Weakness.
        assertTrue(zombie.getHealth() < 20.0F && CantoDisruption.isStunned(zombie) && zombie.hasEffect(net.minecraft.world.effect.MobEffects.WEAKNESS));
        // A second press right away is refused by the cooldown, and the 40 ticks that follow let
        // it run out before the next upload.
        assertEquals(List.of("[Action bar] Canto is cooling down."), press(GLFW.GLFW_KEY_X, 0));
        TestGame.tick(40);
        // C moves the selection forward, and the selected hack's description appears in the drawn
        // frame.
        press(GLFW.GLFW_KEY_C, 0);
        assertTrue(TestGame.frameText().contains("Burn for 6 seconds"));
        assertTrue(press(GLFW.GLFW_KEY_X, 0).contains("[Action bar] Overheat uploaded to Zombie."));
        assertTrue(zombie.getRemainingFireTicks() > 0);
        press(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_SHIFT);
        assertTrue(TestGame.frameText().contains("Shock + 2s stun"), "shift+c steps back");

        TestGame.tick(60);
        dev.getPersistentData().putInt("evvenia_canto_ram", 2);
        // With 2 RAM, a hack costing 4 is refused, and the reply names both numbers.
        assertEquals(List.of("[Action bar] Not enough RAM: needs 4, have 2."), press(GLFW.GLFW_KEY_X, 0));
        dev.getPersistentData().putInt("evvenia_canto_ram", 20);
        CantoDisruption.disable(dev, 20);
        // With RAM restored, a 20-tick disable on the user gives the malfunction reply instead.
        assertEquals(List.of("[Action bar] Cyberware offline: malfunction."), press(GLFW.GLFW_KEY_X, 0));
        TestGame.tick(20);
        ServerPlayer guest = dev.server.getPlayerList().login("Guest", UUID.randomUUID(), false, false);
        guest.teleportTo(0.5, 64, 3.5);
        guest.setGameMode(GameType.CREATIVE);
        TestGame.tick(1);
        // A creative-mode player at z 3.5 stands nearer than the zombie at 6.5, and the reply
        // shows that it became the target and resisted.
        assertEquals(List.of("[Action bar] Quickhack resisted."), press(GLFW.GLFW_KEY_X, 0));
    }

    @Test
    void malfunctionDisablesAnEquippedPlayerAndBlackwallLandsInPulsesChainsAndKills() throws Exception {
        ServerPlayer dev = withCanto();
        ServerPlayer guest = dev.server.getPlayerList().login("Guest", UUID.randomUUID(), false, false);
        guest.teleportTo(0.5, 64, 3.5);
        guest.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get()));
        // Index 2 is run directly without key input, against the guest wearing the Evvenia
        // chestplate, which becomes disabled and earns the user an advancement.
        CantoHacks.execute(dev, 2);
        assertTrue(CantoDisruption.isDisabled(guest));
        assertTrue(TestGame.shown().contains("Dev has made the advancement [Chrome Shutdown]"));
        // Moved far off, so the guest is neither the target nor a chain link for the Blackwall
        // run.
        guest.teleportTo(30, 64, 30);

        Zombie target = still(6.5);
        Zombie[] near = new Zombie[5];
        for (int index = 0; index < near.length; index++) {
            // Five zombies at z 8.5, 9, 9.5, 10 and 10.5 stand behind the target as chain
            // candidates.
            near[index] = still(8.5 + index * 0.5);
        }
        TestGame.tick(80);
        CantoHacks.execute(dev, 3);
        float afterFirst = target.getHealth();
        // The first pulse is 18 / 4 = 4.5. With 2 armour, 2 − 4.5 / 2 falls below the game's floor
        // of 2 × 0.2 = 0.4, so 0.4/25 of the damage is blocked and health ends near 20 − 4.5 ×
        // 0.984 ≈ 15.57.
        assertEquals(20.0F - 18.0F / 4 * (1.0F - 0.4F / 25), afterFirst, 0.01F, "a quarter of 18, through 2 armour");
        long chained = java.util.Arrays.stream(near).filter(zombie -> zombie.getHealth() < 20.0F).count();
        assertEquals(3, chained, "at most three are chained");
        TestGame.tick(12);
        // Twelve ticks change nothing, and the thirteenth lands the second pulse.
        assertEquals(afterFirst, target.getHealth(), "the second pulse is due at tick 13");
        TestGame.tick(1);
        assertTrue(target.getHealth() < afterFirst);
        TestGame.tick(27);
        // After 40 ticks in all, 18 × 0.984 = 17.712 has landed, leaving about 2.29.
        assertEquals(20.0F - 18.0F * (1.0F - 0.4F / 25), target.getHealth(), 0.01F, "four pulses add up to 18");
        assertTrue(TestGame.minecraft.particleEngine.particles().stream().anyMatch(particle -> particle.getClass().getSimpleName().equals("RedFlame")));

        TestGame.tick(140);
        Zombie weak = still(6.5);
        weak.setHealth(10.0F);
        target.teleportTo(30, 64, 30);
        dev.getPersistentData().putInt("evvenia_canto_ram", 20);
        TestGame.tick(1);
        CantoHacks.execute(dev, 3);
        // The zombie has 10 health, at or below the full 18, so the whole amount lands at once
        // instead of a first 4.5 pulse, and it dies immediately.
        assertFalse(weak.isAlive(), "lethal damage lands at once");
        assertTrue(TestGame.shown().contains("Dev has made the advancement [Beyond the Blackwall]"));
    }

    @Test
    void blackwallDamageDependsOnTheTarget() throws Exception {
        ServerPlayer dev = withCanto();
        Zombie tough = still(6.5);
        tough.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        tough.setHealth(200.0F);
        tough.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        CantoHacks.execute(dev, 3);
        TestGame.tick(41);
        // 12 % of 200 is 24, above the cap of 16, so with no armour the tough zombie ends at 184.
        assertEquals(200.0F - 16.0F, tough.getHealth(), 0.01F, "12 % of 200 capped at 16");
        tough.teleportTo(30, 64, 30);

        ServerPlayer guest = dev.server.getPlayerList().login("Guest", UUID.randomUUID(), false, false);
        guest.teleportTo(0.5, 64, 3.5);
        // After 141 ticks the guest at z 3.5 is the nearest target for the second run.
        TestGame.tick(141);
        dev.getPersistentData().putInt("evvenia_canto_ram", 20);
        CantoHacks.execute(dev, 3);
        TestGame.tick(41);
        // A player loses 12 % of its 20 maximum health, 2.4, which is under the cap.
        assertEquals(20.0F - 2.4F, guest.getHealth(), 0.01F, "12 % of a player's 20");
    }

    @Test
    void ramRegeneratesWhileWornIsClampedAndSynced() throws Exception {
        ServerPlayer dev = withCanto();
        dev.getPersistentData().putInt("evvenia_canto_ram", 10);
        TestGame.tick(27);
        // 27 ticks at 3 progress a tick give 81, which is one past the 80 needed for a point of
        // RAM.
        assertEquals(11, CantoRam.get(dev), "one RAM per 80 progress at 3 a tick");
        TestGame.tick(20);
        // Twenty more ticks add 60 to the leftover 1, still short of 80, so the HUD shows 11.
        assertTrue(TestGame.frameText().contains("RAM  11/20"), "the HUD shows the synced RAM");
        dev.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        TestGame.tick(60);
        assertEquals(11, CantoRam.get(dev), "no regeneration without the Canto");
        dev.getPersistentData().putInt("evvenia_canto_ram", 50);
        // A stored 50 is read back clamped to MAX_RAM.
        assertEquals(CantoRam.MAX_RAM, CantoRam.get(dev));
        CantoRam.spend(dev, 30);
        // Spending 30 from the clamped value stops at 0 instead of going negative.
        assertEquals(0, CantoRam.get(dev));
    }

    @Test
    void stunCancelsMeleeAndDisabledTargetsTakeMoreDamage() throws Exception {
        ServerPlayer dev = withCanto();
        Zombie zombie = still(2.0);
        CantoDisruption.stun(dev, 40);
        dev.attack(zombie);
        // While stunned, the player's melee hit leaves the zombie at its full 20.
        assertEquals(20.0F, zombie.getHealth());
        TestGame.tick(40);
        dev.attack(zombie);
        assertTrue(zombie.getHealth() < 20.0F);
        Zombie other = still(30);
        CantoDisruption.disable(other, 100);
        other.hurt(other.damageSources().magic(), 10.0F);
        // 10 magic damage to a disabled mob removes 10.5, so disabled targets take 5 % more.
        assertEquals(20.0F - 10.5F, other.getHealth(), 0.001F);
    }

    @Test
    void blackwallOverlaysRunForTheirTimeOrUntilRespawn() throws Exception {
        withCanto();
        TestGame.command("/Evvenia debug blackwall");
        TestGame.tick(1);
        assertEquals(1.0F, TestGame.shaderPass("evvenia_canto_malfunction", "Mode"), "the Blackwall mode of the overlay");
        TestGame.tick(40);
        // After 40 more ticks the pass is gone, so the preview ends on its own.
        assertEquals(null, TestGame.shaderPass("evvenia_canto_malfunction", "Mode"));
        TestGame.command("/Evvenia debug blackwall death");
        TestGame.tick(300);
        assertTrue(TestGame.minecraft.screen instanceof DeathScreen);
        assertEquals(1.0F, TestGame.shaderPass("evvenia_canto_malfunction", "Mode"), "held until respawn");
        assertEquals(0.0F, TestGame.shaderPass("evvenia_canto_scan", "TargetLocked"), "the Canto HUD over the death screen");
        TestGame.minecraft.respawn();
        TestGame.tick(1);
        // One tick after respawn, the malfunction pass is removed.
        assertEquals(null, TestGame.shaderPass("evvenia_canto_malfunction", "Mode"));
    }

    @Test
    void burningEntitiesGiveRedFlamesAndSparksThatExpire() throws Exception {
        TestGame.start();
        Zombie zombie = still(6.5);
        BlackwallBurnServer.ignite(zombie, 10);
        TestGame.tick(1);
        List<String> kinds = TestGame.minecraft.particleEngine.particles().stream().map(particle -> particle.getClass().getSimpleName()).distinct().sorted().toList();
        // One tick after ignition, red flames and red sparks are the only particle kinds present.
        assertEquals(List.of("RedFlame", "RedSpark"), kinds);
        TestGame.tick(40);
        // Forty ticks later, every particle has expired.
        assertTrue(TestGame.minecraft.particleEngine.particles().isEmpty());
    }
}
