/*
 * Checks that the chestplate and the Canto count as worn from Curios slots as well as from vanilla
 * equipment slots, and that a second game process started with --no-curios runs without loading
 * any Curios class. Each in-world test first calls TestGame.start for a fresh world with config
 * defaults. It then drives commands, key presses and ticks through TestGame and checks the
 * equipment lookups, armour attributes, armour render types and death drops. The console test
 * instead feeds commands to a separate JVM and searches everything that process prints.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.evvenia.compat.CantoEquipment;
import net.evvenia.compat.EvveniaEquipment;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModItems;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CuriosTest {
    /** The textures of the armour render types asked for in a new frame. */
    private static List<String> armorTextures() {
        // A frame is rendered first so the list shows the render types of the current state, and
        // distinct() folds repeated requests of one texture into a single entry.
        TestGame.frameText();
        return TestGame.minecraft.renderBuffers().bufferSource().requested().stream().map(Object::toString)
                .filter(name -> name.startsWith("armor_cutout_no_cull")).distinct().toList();
    }

    @Test
    void curiosSlotsCountAsWornAddArmourAndRenderCyanWhileCharging() throws Exception {
        ServerPlayer dev = TestGame.start();
        // The chestplate sits only in Curios body slot 0 here, yet it must count as worn and give
        // 8 armour and 2.0 toughness, the same values DataTest reads from the item itself.
        TestGame.command("/curios replace body 0 @s with evvenia:evvenia");
        assertTrue(EvveniaEquipment.isEquipped(dev));
        assertEquals(8, dev.getArmorValue());
        assertEquals(2.0, dev.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        TestGame.tick(1);
        assertEquals(List.of("armor_cutout_no_cull[evvenia:textures/models/armor/evvenia_layer_1.png]"), armorTextures());
        // Z starts the effect. Two ticks later the cyan layer is drawn, and ten ticks after that
        // it is back to the plain layer, so the cyan look ends within twelve ticks.
        TestGame.key(GLFW.GLFW_KEY_Z, 0);
        TestGame.tick(2);
        assertEquals(List.of("armor_cutout_no_cull[evvenia:textures/models/armor/evvenia_cyan_layer_1.png]"), armorTextures());
        TestGame.tick(10);
        assertEquals(List.of("armor_cutout_no_cull[evvenia:textures/models/armor/evvenia_layer_1.png]"), armorTextures());
        // Replacing the slot with air must drop armour to 0, which shows the 8 came only from the
        // Curios-worn item.
        TestGame.command("/curios replace body 0 @s with minecraft:air");
        assertFalse(EvveniaEquipment.isEquipped(dev));
        assertEquals(0, dev.getArmorValue());
        // The Canto uses its own cyberdeck slot type, not the body slot.
        TestGame.command("/curios replace cyberdeck 0 @s with evvenia:militech_canto_mk_6");
        assertTrue(CantoEquipment.isEquipped(dev));
    }

    @Test
    void vanillaSlotsComeFirstMobsHaveNoCuriosAndTheDropRuleFollowsTheConfig() throws Exception {
        ServerPlayer dev = TestGame.start();
        TestGame.command("/curios replace body 0 @s with evvenia:evvenia");
        TestGame.command("/curios replace cyberdeck 0 @s with evvenia:militech_canto_mk_6");
        ItemStack worn = new ItemStack(EvveniaItems.EVVENIA_CHESTPLATE.get());
        ItemStack held = new ItemStack(EvveniaModItems.MILITECH_CANTO_MK_6.get());
        dev.setItemSlot(EquipmentSlot.CHEST, worn);
        dev.setItemSlot(EquipmentSlot.OFFHAND, held);
        // Both Curios slots are filled as well, so identity (==) with the vanilla stacks shows the
        // chest and offhand slots are searched before Curios.
        assertTrue(EvveniaEquipment.findEquipped(dev) == worn && CantoEquipment.findEquipped(dev) == held);
        // A zombie has no Curios inventory, and the lookup must just report nothing rather than
        // fail.
        assertFalse(EvveniaEquipment.isEquipped(TestGame.spawn(EntityType.ZOMBIE, 30, 64, 30)));

        // With the vanilla chest cleared, the only chestplate left is the Curios one, so the
        // keep-on-death rule is checked on that copy.
        dev.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        TestGame.config("KEEP_ON_DEATH", true);
        dev.kill();
        TestGame.minecraft.respawn();
        // TestGame.dev() is read again because a respawn makes a new player object, and dev no
        // longer is the live player.
        assertTrue(EvveniaEquipment.isEquipped(TestGame.dev()), "ALWAYS_KEEP holds it in its slot");
        assertFalse(CantoEquipment.isEquipped(TestGame.dev()), "the Canto drops");
        // Turning the option off makes the same death lose the chestplate.
        TestGame.config("KEEP_ON_DEATH", false);
        TestGame.dev().kill();
        TestGame.minecraft.respawn();
        assertFalse(EvveniaEquipment.isEquipped(TestGame.dev()));
    }

    @Test
    void theConsoleStartsWithoutCuriosAndTheVanillaSlotsStillWork() throws Exception {
        // A separate JVM on the same classpath runs the game main class with --no-curios, working
        // in a new temp directory. -verbose:class prints every class it loads, so its output can
        // be searched for Curios packages.
        Path dir = Files.createTempDirectory("evvenia-console");
        Process console = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-verbose:class",
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", Path.of("target/classes").toAbsolutePath().toString(), "--no-curios")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Commands go in on stdin, one per line. The trailing empty string ends "quit" with a
        // newline, and quit ends the process.
        console.getOutputStream().write(String.join("\n", "/item replace entity @s armor.chest with evvenia:evvenia",
                "key z", "tick 12", "/curios replace body 0 @s with evvenia:evvenia", "quit", "").getBytes(StandardCharsets.UTF_8));
        // stdin is closed before readAllBytes, which blocks until the process closes its output.
        console.getOutputStream().close();
        String out = new String(console.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, console.waitFor());
        // Through the vanilla chest slot alone, Z and 12 ticks still reach the time stop action
        // bar line, and loading reports no errors.
        assertTrue(out.contains("with 0 load errors") && out.contains("[Action bar] Evvenia time stop"), out);
        assertTrue(out.contains("Unknown or incomplete command"), "no curios command");
        // Neither the Curios library package nor the mod's Curios compat classes may appear in the
        // class-loading log.
        assertFalse(out.contains("top.theillusivec4") || out.contains("net.evvenia.compat.Curios"), "nothing reached Curios classes");
    }
}
