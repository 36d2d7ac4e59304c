/*
 * Drives the game through TestGame to check the Evvenia chestplate's time stop from end to end.
 * Pressing Z with the chestplate worn charges, then freezes the server's tick rate and stills
 * nearby mobs, then releases and leaves a cooldown. The other tests cover running on water,
 * held-back damage, usage drawbacks and how they decay, mobs that wear the chestplate, and the
 * durability, keep-on-death and drop rules set through TestGame.config. Every test starts with
 * TestGame.start(), and the helpers act on the player that TestGame.dev() returns.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.evvenia.canto.CantoDisruption;
import net.evvenia.compat.EvveniaEquipment;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModSounds;
import net.evvenia.server.SandevestianTimeStopHandler;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TimeStopTest {
    /**
     * Builds a new stack on each call, so Dev, a guest and a mob each get their own chestplate.
     */
    private static ItemStack chestplate() {
        return new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get());
    }

    /**
     * Sends Z and advances one tick, so the checks that follow read what that tick showed.
     */
    private static void pressZ() {
        TestGame.key(GLFW.GLFW_KEY_Z, 0);
        TestGame.tick(1);
    }

    /**
     * The tests take a frozen tick rate manager as the sign that a time stop is in force.
     */
    private static boolean frozen() {
        return TestGame.dev().server.tickRateManager().isFrozen();
    }

    /**
     * Parses the number after the prefix from the last matching shown line, so lines left from
     * earlier calls are ignored; "Dev Evvenia usage: 3" gives 3, and if no such line was shown,
     * orElseThrow fails the test.
     */
    private static int usage() {
        TestGame.command("/Evvenia usage get @s");
        String line = TestGame.shown().stream().filter(text -> text.startsWith("Dev Evvenia usage: ")).reduce((a, b) -> b).orElseThrow();
        return Integer.parseInt(line.substring("Dev Evvenia usage: ".length()));
    }

    /**
     * Follows one player through refusal without the chestplate, a stop from charge to release,
     * the cooldown, a cancel by a second press, and refusal while disrupted.
     */
    @Test
    void keyZChargesFreezesReleasesCancelsAndRefuses() throws Exception {
        ServerPlayer dev = TestGame.start();
        // The far zombie at 40, 40 is later removed and added back, as if its chunk unloaded
        // during the stop.
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0.5, 64, 12.5);
        Zombie unloaded = TestGame.spawn(EntityType.ZOMBIE, 40, 64, 40);
        pressZ();
        assertEquals(List.of("[Action bar] Equip the Evvenia first."), TestGame.shown());
        dev.setItemSlot(EquipmentSlot.CHEST, chestplate());
        pressZ();
        TestGame.tick(10);
        // Ten ticks after the press the server is frozen, and the near zombie has both NoAi and
        // slowness.
        assertTrue(frozen() && zombie.isNoAi() && zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(TestGame.shown().containsAll(List.of("[Action bar] Evvenia charging...", "[Action bar] Evvenia time stop")));
        assertEquals(1, dev.level().timesPlayed(EvveniaModSounds.EVVENIA_ACTIVATION.get().getLocation()));
        double held = zombie.getZ();
        dev.serverLevel().removeEntity(unloaded);
        // After 199 more ticks the zombie has not moved, and one further tick brings the release,
        // 200 ticks after the 10-tick wait.
        TestGame.tick(199);
        assertEquals(held, zombie.getZ());
        TestGame.tick(1);
        assertTrue(TestGame.shown().contains("[Action bar] Evvenia released time."));
        assertFalse(frozen() || zombie.isNoAi());
        // The far zombie comes back only after release, so it must not still carry the NoAi that
        // the stop gave.
        dev.serverLevel().addFreshEntity(unloaded);
        assertFalse(unloaded.isNoAi(), "a mob whose chunk unloaded during the stop walks when it loads again");
        assertTrue(dev.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        TestGame.tick(10);
        assertTrue(zombie.getZ() < held, "the zombie walks again");
        // A press right after release is refused with the remaining cooldown, 10s here, and
        // nothing else is shown.
        pressZ();
        assertEquals(List.of("[Action bar] Evvenia cooldown: 10s"), TestGame.shown());

        TestGame.command("/Evvenia cooldown remove @s");
        pressZ();
        // A second press three ticks after the first cancels the stop and leaves the server
        // unfrozen.
        TestGame.tick(3);
        pressZ();
        assertTrue(TestGame.shown().contains("[Action bar] Evvenia cancelled."));
        assertFalse(frozen());
        // The cooldown is cleared again, so only the disruption can refuse the next press.
        TestGame.command("/Evvenia cooldown remove @s");
        CantoDisruption.disable(dev, 100);
        pressZ();
        assertTrue(TestGame.shown().contains("[Action bar] Cyberware offline: malfunction."));
    }

    /**
     * Lays water at y 63 from z 1 to 13, then expects the client's held W to carry Dev over it
     * during a stop, and Dev to be in it once the stop is over.
     */
    @Test
    void waterRunCarriesTheUserAcrossAPoolWithTheClientsInput() throws Exception {
        ServerPlayer dev = TestGame.start();
        for (int z = 1; z < 14; z++) {
            dev.serverLevel().setBlock(new BlockPos(0, 63, z), BlockState.WATER);
        }
        dev.setItemSlot(EquipmentSlot.CHEST, chestplate());
        pressZ();
        TestGame.tick(10);
        // W goes through the client's key input, not the server player, so Dev's movement has to
        // come from the client.
        TestGame.minecraft.key(GLFW.GLFW_KEY_W, InputConstants.PRESS, 0);
        TestGame.tick(12);
        TestGame.minecraft.key(GLFW.GLFW_KEY_W, InputConstants.RELEASE, 0);
        // After 12 ticks of W, Dev must be past z 6 and above y 63.6, on the water rather than in
        // it.
        assertTrue(dev.getZ() > 6.0 && dev.getY() > 63.6, "ran on the water to " + dev.position());
        assertTrue(TestGame.shown().contains("Dev has made the advancement [Water Runner]"));
        // 200 more ticks outlast the stop, and Dev then sits at y 63, level with the water block.
        TestGame.tick(200);
        assertEquals(63.0, dev.getY(), 1.0E-6, "without the stop the water takes Dev");
    }

    @Test
    void damageDuringAStopLandsAtReleaseCappedButAnActiveUsersHitsLandAtOnce() throws Exception {
        ServerPlayer dev = TestGame.start();
        dev.setItemSlot(EquipmentSlot.CHEST, chestplate());
        // 1000 absorption soaks every hit here, so damage that lands shows up as lost absorption
        // and Dev never dies.
        dev.setAbsorptionAmount(1000.0F);
        pressZ();
        TestGame.tick(10);
        // During Dev's own stop a 500-point generic hit is refused: hurt returns false and the
        // absorption stays at 1000.
        assertFalse(dev.hurt(dev.damageSources().generic(), 500.0F));
        assertEquals(1000.0F, dev.getAbsorptionAmount());

        // A second player logs in, is dressed, and is activated through the handler directly, with
        // no key press.
        ServerPlayer guest = dev.server.getPlayerList().login("Guest", UUID.randomUUID(), false, false);
        guest.setItemSlot(EquipmentSlot.CHEST, chestplate());
        SandevestianTimeStopHandler.activate(guest);
        assertTrue(dev.hurt(dev.damageSources().playerAttack(guest), 10.0F));
        float afterHit = dev.getAbsorptionAmount();
        assertTrue(afterHit < 1000.0F, "an active user's hit lands at once");

        // At release the held 500 lands capped at four times Dev's maximum health: 4 × 20 = 80
        // less than just after the guest's hit.
        TestGame.tick(200);
        assertEquals(afterHit - 4 * 20.0F, dev.getAbsorptionAmount(), 0.01F, "500 deferred, four times max health landed");
    }

    /** Runs one whole stop at the given usage before it and returns Dev after release. */
    private static ServerPlayer stopAt(int usageBefore) {
        // Usage is set, the cooldown cleared and slowness removed first, so the effects seen
        // afterwards come from this one stop.
        TestGame.command("/Evvenia usage set @s " + usageBefore);
        TestGame.command("/Evvenia cooldown remove @s");
        TestGame.dev().removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        pressZ();
        TestGame.tick(25);
        return TestGame.dev();
    }

    @Test
    void usageGrowsDrawbacksByThresholdDecaysAndResets() throws Exception {
        ServerPlayer dev = TestGame.start();
        // Under these settings effects last 0.5 s and usage decays by one for each idle second.
        TestGame.config("EFFECT_DURATION_SECONDS", 0.5);
        TestGame.config("USAGE_DECAY_SECONDS_WITHOUT_COOLDOWN", 1);
        dev.setItemSlot(EquipmentSlot.CHEST, chestplate());
        stopAt(0);
        assertEquals(1, usage());
        assertTrue(dev.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && !dev.hasEffect(MobEffects.WEAKNESS));
        // Each stopAt(n) ends at usage n + 1, so these calls land on 3, 5, 6, 7 and 10 exactly,
        // and each check also asserts that the next effect is still absent.
        stopAt(2);
        assertTrue(dev.hasEffect(MobEffects.WEAKNESS) && !dev.hasEffect(MobEffects.BLINDNESS), "weakness from 3");
        stopAt(4);
        assertTrue(dev.hasEffect(MobEffects.BLINDNESS) && !dev.hasEffect(MobEffects.CONFUSION), "blindness from 5, half the maximum");
        stopAt(5);
        assertTrue(dev.hasEffect(MobEffects.CONFUSION) && !dev.hasEffect(MobEffects.DIG_SLOWDOWN), "nausea from 6");
        stopAt(6);
        assertTrue(dev.hasEffect(MobEffects.DIG_SLOWDOWN) && !dev.hasEffect(MobEffects.DARKNESS), "mining fatigue from 7");
        stopAt(9);
        assertTrue(dev.hasEffect(MobEffects.DARKNESS) && dev.getHealth() == 20.0F, "at the safe maximum nothing hurts");
        // Usage 11, one over the maximum, costs 6 health: 4 plus 2 magic damage.
        stopAt(10);
        assertEquals(20.0F - 6.0F, dev.getHealth(), 0.01F, "one over the maximum: 4 + 2 magic damage");

        // With usage 3 and no cooldown, 20 idle ticks (one second) take usage down to 2.
        TestGame.command("/Evvenia usage set @s 3");
        TestGame.command("/Evvenia cooldown remove @s");
        TestGame.tick(20);
        assertEquals(2, usage(), "one usage decays per idle second");
        // The sleep-finished event is posted directly; it resets usage to 0 and grants Sleep It
        // Off.
        NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(dev.level()));
        assertTrue(TestGame.shown().contains("Dev has made the advancement [Sleep It Off]"));
        assertEquals(0, usage());
        TestGame.command("/Evvenia usage set @s 5");
        dev.kill();
        assertEquals(0, usage(), "death resets usage");
    }

    @Test
    void mobsAreDressedBySpawnRollActivateOnTheirOwnAndLiftTheFreeze() throws Exception {
        ServerPlayer dev = TestGame.start();
        // At 100 percent the new zombie is dressed, and at 0 the next one is not.
        TestGame.config("MOB_SPAWN_WITH_EVVENIA_CHANCE_PERCENT", 100.0);
        assertTrue(EvveniaEquipment.isEquipped(TestGame.spawn(EntityType.ZOMBIE, 30, 64, 30)));
        TestGame.config("MOB_SPAWN_WITH_EVVENIA_CHANCE_PERCENT", 0.0);
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 0.5, 64, 10.5);
        assertFalse(EvveniaEquipment.isEquipped(zombie));

        dev.setItemSlot(EquipmentSlot.CHEST, chestplate());
        pressZ();
        TestGame.tick(10);
        assertTrue(frozen());
        // The zombie is dressed and aimed at Dev while Dev's freeze is on; within 25 ticks it has
        // speed from its own stop and the server is unfrozen.
        zombie.setItemSlot(EquipmentSlot.CHEST, chestplate());
        zombie.setTarget(dev);
        TestGame.tick(25);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SPEED), "the dressed zombie started its own stop");
        assertFalse(frozen(), "a mob's stop lifts the global freeze");
    }

    /**
     * An 8-point mob hit wears the chestplate by 2, and once INDESTRUCTIBLE is on, a second hit
     * wears it no further.
     */
    @Test
    void indestructibleKeepsTheWornChestplatesDurability() throws Exception {
        ServerPlayer dev = TestGame.start();
        Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 40, 64, 40);
        dev.setItemSlot(EquipmentSlot.CHEST, chestplate());
        dev.hurt(dev.damageSources().mobAttack(zombie), 8.0F);
        assertEquals(2, dev.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
        TestGame.config("INDESTRUCTIBLE", true);
        // Resetting invulnerableTime keeps the second hit from being cut by the hurt cooldown left
        // from the first.
        dev.invulnerableTime = 0;
        dev.hurt(dev.damageSources().mobAttack(zombie), 8.0F);
        assertEquals(2, dev.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
    }

    /**
     * With KEEP_ON_DEATH the chestplate stays out of the death drops and returns on respawn, even
     * after logging out while dead.
     */
    @Test
    void keepOnDeathHoldsTheChestplateBackForRespawnOrNextLogin() throws Exception {
        ServerPlayer dev = TestGame.start();
        TestGame.config("KEEP_ON_DEATH", true);
        dev.setItemSlot(EquipmentSlot.CHEST, chestplate());
        dev.getInventory().add(new ItemStack(Items.REDSTONE, 3));
        dev.kill();
        List<String> dropped = dev.serverLevel().getAllEntities().stream()
                .filter(entity -> entity instanceof net.minecraft.world.entity.item.ItemEntity).map(entity -> entity.getName().getString()).toList();
        assertEquals(List.of("Redstone Dust"), dropped);
        TestGame.minecraft.respawn();
        assertTrue(EvveniaEquipment.isEquipped(TestGame.dev()));

        TestGame.dev().kill();
        UUID id = TestGame.dev().getUUID();
        TestGame.dev().server.getPlayerList().logout(TestGame.dev());
        assertNull(TestGame.dev());
        // Logging back in with the same UUID finds Dev still dead, and the chestplate returns at
        // the respawn that follows.
        ServerPlayer back = dev.server.getPlayerList().login("Dev", id, true, true);
        assertFalse(back.isAlive(), "left at the death screen, back at it");
        TestGame.minecraft.respawn();
        assertTrue(EvveniaEquipment.isEquipped(TestGame.dev()), "returned at the respawn after the next login");
        assertNotNull(TestGame.dev().getItemBySlot(EquipmentSlot.CHEST));
    }

    @Test
    void aMobWearingTheChestplateDropsOneComponentSometimesTwo() throws Exception {
        ServerPlayer dev = TestGame.start();
        int[] counts = new int[3];
        for (int index = 0; index < 60; index++) {
            Zombie zombie = TestGame.spawn(EntityType.ZOMBIE, 40, 64, 40);
            zombie.setItemSlot(EquipmentSlot.CHEST, chestplate());
            int before = dev.serverLevel().getAllEntities().size();
            zombie.kill();
            // A kill removes the zombie and adds k drops, so the size change is k - 1 and the
            // index is k; one drop gives index 1 and two give 2, while three or more would run
            // past the array and fail.
            counts[dev.serverLevel().getAllEntities().size() - before + 1]++;
        }
        assertEquals(0, counts[0]);
        assertTrue(counts[1] > 0 && counts[2] > 0, "one or two: " + java.util.Arrays.toString(counts));
        LivingEntity bare = TestGame.spawn(EntityType.ZOMBIE, 40, 64, 40);
        int before = dev.serverLevel().getAllEntities().size();
        bare.kill();
        // A bare zombie's kill only removes it, so the count falls by exactly one.
        assertEquals(before - 1, dev.serverLevel().getAllEntities().size(), "no chestplate, no component");
    }
}
