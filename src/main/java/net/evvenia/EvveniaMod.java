/*
 * Sets the mod up when the loader constructs it: deferred registers and the common config are
 * bound to the mod event bus, payloads are collected into a static table, and listeners are added
 * for Curios and client-only setup. The table must be filled before RegisterPayloadHandlersEvent
 * fires, because registerNetworking hands it to the registrar once and addNetworkMessage throws
 * after that. Each collected payload is registered in both directions with one codec and one
 * handler.
 */
package net.evvenia;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.evvenia.client.CantoClient;
import net.evvenia.client.EvveniaClient;
import net.evvenia.client.EvveniaClientConfig;
import net.evvenia.compat.CuriosClientCompat;
import net.evvenia.compat.CuriosCompat;
import net.evvenia.config.EvveniaConfig;
import net.evvenia.init.BlackwallParticles;
import net.evvenia.init.EvveniaArmorMaterials;
import net.evvenia.init.EvveniaItems;
import net.evvenia.init.EvveniaModItems;
import net.evvenia.init.EvveniaModSounds;
import net.evvenia.init.EvveniaModTabs;
import net.evvenia.network.SandevestianNetwork;

@Mod("evvenia")
public class EvveniaMod {
    /**
     * Filled by SandevestianNetwork.init() during construction and handed to the registrar when
     * the payload event fires, in both directions.
     */
    private static final Map<CustomPacketPayload.Type<?>, NetworkMessage<?>> MESSAGES = new HashMap<>();
    /**
     * Set at the end of registerNetworking; from then on addNetworkMessage throws, since the
     * registrar would never see a later entry.
     */
    private static boolean networkingRegistered;

    public EvveniaMod(IEventBus modEventBus, ModContainer modContainer) {
        // Each register binds its entries when its registry's event fires on this bus.
        EvveniaItems.REGISTRY.register(modEventBus);
        EvveniaModItems.REGISTRY.register(modEventBus);
        EvveniaArmorMaterials.REGISTRY.register(modEventBus);
        EvveniaModSounds.REGISTRY.register(modEventBus);
        EvveniaModTabs.REGISTRY.register(modEventBus);
        BlackwallParticles.REGISTRY.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.COMMON, EvveniaConfig.SPEC);

        // Runs before the payload listener can fire so the table is already complete; the same
        // call after the event would throw from addNetworkMessage.
        SandevestianNetwork.init();
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, EvveniaMod::registerNetworking);

        // Curios classes are only touched when Curios is present.
        if (ModList.get().isLoaded("curios")) {
            modEventBus.addListener(FMLCommonSetupEvent.class, CuriosCompat::onCommonSetup);
            // The Curios client listener is added only on a physical client, so a dedicated server
            // adds no listener that refers to CuriosClientCompat.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                modEventBus.addListener(FMLClientSetupEvent.class, CuriosClientCompat::onClientSetup);
            }
        }
        if (FMLEnvironment.dist == Dist.CLIENT) {
            EvveniaClientConfig.registerConfigScreen(modContainer);
            // Key mappings and layers are mod-bus events, while these client handlers subscribe
            // on the game bus, so they are joined here.
            modEventBus.addListener(RegisterKeyMappingsEvent.class, CantoClient::registerKeyMappings);
            modEventBus.addListener(RegisterKeyMappingsEvent.class, EvveniaClient::registerKeyMappings);
            modEventBus.addListener(EntityRenderersEvent.RegisterLayerDefinitions.class, EvveniaClient::registerLayerDefinitions);
        }
    }

    /**
     * Holds a codec and handler until the payload event. A second call with the same type replaces
     * the first, because the table is a map keyed by type. The bounds tie the codec's decoded type
     * to the handler's type, so the pair still matches when it is stored as NetworkMessage<?>.
     */
    public static <T extends CustomPacketPayload> void addNetworkMessage(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                         IPayloadHandler<T> handler) {
        if (networkingRegistered) {
            throw new IllegalStateException("Cannot register new network messages after networking has been registered");
        }
        MESSAGES.put(type, new NetworkMessage<>(codec, handler));
    }

    private static void registerNetworking(RegisterPayloadHandlersEvent event) {
        // Every payload of the mod is registered under the one version string "1".
        PayloadRegistrar registrar = event.registrar("1");
        // Registration follows HashMap iteration order, not the order of the addNetworkMessage
        // calls.
        MESSAGES.forEach((type, message) -> register(registrar, type, message));
        networkingRegistered = true;
    }

    /**
     * Binds the wildcard entry to a single T, so the cast gives the type the same parameter as its
     * stored codec and handler. addNetworkMessage's signature is what keeps the three matching.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void register(PayloadRegistrar registrar, CustomPacketPayload.Type<?> type, NetworkMessage<T> message) {
        // Bidirectional registration lets either side send the payload, decoded by the same codec
        // and passed to the same handler.
        registrar.playBidirectional((CustomPacketPayload.Type<T>) type, message.codec(), message.handler());
    }

    private record NetworkMessage<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                 IPayloadHandler<T> handler) {
    }
}
