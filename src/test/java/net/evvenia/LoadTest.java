/*
 * Checks that the mod loads completely and that its network payloads survive serialisation. The
 * first test starts the game and looks up the registered items, the payload types in the evvenia
 * namespace, the key mappings, the config screen factory, the written config file and the
 * chestplate model layer. The second test needs no game: it encodes each of the nine payloads into
 * a bare buffer and decodes it again.
 */
package net.evvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.evvenia.client.EvveniaClient;
import net.evvenia.network.ActivateSandevestianPayload;
import net.evvenia.network.BlackwallDeathPayload;
import net.evvenia.network.CantoHackPayload;
import net.evvenia.network.CantoMalfunctionPayload;
import net.evvenia.network.SpawnEvveniaAfterimagePayload;
import net.evvenia.network.SyncCantoStatusPayload;
import net.evvenia.network.SyncEvveniaAfterimagePayload;
import net.evvenia.network.SyncEvveniaInputPayload;
import net.evvenia.network.SyncEvveniaUsagePayload;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void theHostLoadsEveryPartWithoutError() throws Exception {
        TestGame.start();
        // Loader errors would otherwise not fail startup, so the list is required to be empty.
        assertEquals(List.of(), ModLoader.errors());
        for (String item : List.of("evvenia", "neural_circuit", "heat_sink", "servo_bundle", "militech_canto_mk_6")) {
            assertTrue(BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("evvenia", item)).isPresent(), item);
        }
        // Only payload ids in the evvenia namespace are counted, so payloads of the game or other
        // mods do not change the nine.
        assertEquals(9, PayloadRegistrar.PAYLOADS.keySet().stream().filter(type -> type.id().getNamespace().equals("evvenia")).count());
        List<String> keys = TestGame.minecraft.options.keyMappings.stream().map(mapping -> mapping.getName()).toList();
        assertTrue(keys.containsAll(List.of("key.evvenia.activate", "key.evvenia.canto_execute", "key.evvenia.canto_cycle")), keys.toString());
        assertTrue(ModList.get().getModContainerById("evvenia").orElseThrow().getCustomExtension(IConfigScreenFactory.class).isPresent());
        assertTrue(Files.exists(ModLoader.gameDir().resolve("config/evvenia-common.toml")));
        // No assertion follows: this passes as long as baking the chestplate layer does not throw.
        TestGame.minecraft.getEntityModels().bakeLayer(EvveniaClient.EVVENIA_CHESTPLATE_LAYER);
    }

    @Test
    void theNinePayloadsCrossTheirCodecsUnchanged() {
        // The same random UUID feeds both afterimage payloads, and values include fractions and
        // negatives so every field kind is exercised.
        UUID id = UUID.randomUUID();
        roundTrip(ActivateSandevestianPayload.STREAM_CODEC, ActivateSandevestianPayload.INSTANCE);
        roundTrip(BlackwallDeathPayload.STREAM_CODEC, new BlackwallDeathPayload(120, true));
        roundTrip(CantoHackPayload.STREAM_CODEC, new CantoHackPayload(3));
        roundTrip(CantoMalfunctionPayload.STREAM_CODEC, new CantoMalfunctionPayload(200));
        // A negative field value has to come back intact too.
        roundTrip(SyncCantoStatusPayload.STREAM_CODEC, new SyncCantoStatusPayload(7, 20, -1));
        roundTrip(SyncEvveniaInputPayload.STREAM_CODEC, new SyncEvveniaInputPayload(1.0F, -0.3F, true, false));
        roundTrip(SyncEvveniaUsagePayload.STREAM_CODEC, new SyncEvveniaUsagePayload(3, 150, 300, 10, 200, true));
        roundTrip(SyncEvveniaAfterimagePayload.STREAM_CODEC, new SyncEvveniaAfterimagePayload(id, 1.5, 64, -2.25, 0.6, 1.8, 0.6, 90.0F, 400, 12, 200));
        roundTrip(SpawnEvveniaAfterimagePayload.STREAM_CODEC, new SpawnEvveniaAfterimagePayload(id, 0.5, 64, 5.5, 0.6, 1.95, 0.6, -45.0F, 40, 0xAA55FF00));
    }

    /**
     * Equality after decoding relies on each payload's equals, so every field written must also be
     * read back.
     */
    private static <T extends CustomPacketPayload> void roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encode(buffer, payload);
        assertEquals(payload, codec.decode(buffer));
        // No leftover bytes means decode consumed exactly what encode wrote; a field written but
        // never read fails here.
        assertEquals(0, buffer.readableBytes(), "bytes left over for " + payload);
    }
}
