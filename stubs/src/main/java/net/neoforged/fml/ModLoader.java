package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Stand-in of FML's loading: reads the mod's neoforge.mods.toml, constructs its @Mod class with
 * its bus and container, registers its @EventBusSubscriber classes, then fires the loading events
 * in the game's order. Every failure is kept as a load error and printed.
 */
public final class ModLoader {
    private static final List<String> ERRORS = new ArrayList<>();
    private static ClassLoader resources = ModLoader.class.getClassLoader();
    private static Path modRoot;
    private static Path gameDir = Path.of(".");

    private ModLoader() {
    }

    public static ClassLoader resources() {
        return resources;
    }

    public static Path modRoot() {
        return modRoot;
    }

    public static Path gameDir() {
        return gameDir;
    }

    public static List<String> errors() {
        return ERRORS;
    }

    /**
     * Failures are recorded and loading carries on; FML instead stops loading once a stage has
     * reported errors.
     */
    private static void error(String message, Throwable cause) {
        String text = message + (cause == null ? "" : ": " + cause);
        ERRORS.add(text);
        System.out.println("Load error: " + text);
        if (cause != null && Boolean.getBoolean("evvenia.trace")) {
            cause.printStackTrace();
        }
    }

    /** Loads the mod in a classes folder or jar, with or without Curios, into a client whose files live under gameDirectory. */
    public static Minecraft load(Path mod, boolean withCurios, Path gameDirectory) throws IOException {
        // The bus logs through log4j-api; its simple logger stands in for the game's logging setup.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        gameDir = gameDirectory;
        // Vanilla entries are in their registries before any mod registers, as the game's bootstrap does.
        Items.REDSTONE.asItem();
        EntityType.ZOMBIE.canSummon();
        ModList.get().setCuriosLoaded(withCurios);
        resources = new URLClassLoader(new URL[] {mod.toUri().toURL()}, ModLoader.class.getClassLoader());
        modRoot = Files.isDirectory(mod) ? mod : FileSystems.newFileSystem(mod, (ClassLoader) null).getPath("/");
        Minecraft minecraft = new Minecraft();
        List<ModContainer> containers = new ArrayList<>();
        for (String modId : readModIds()) {
            ModContainer container = new ModContainer(modId);
            ModList.get().add(container);
            containers.add(container);
        }
        List<Class<?>> classes = scanClasses();
        for (ModContainer container : containers) {
            classes.stream().filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(container.getModId()))
                    .forEach(type -> construct(type, container));
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                // The modid is looked up exactly as the annotation reads; FML takes the id of the
                // mod holding the class when the annotation leaves it out.
                ModList.get().getModContainerById(subscriber.modid()).ifPresentOrElse(container -> {
                    IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS;
                    try {
                        bus.register(type);
                    } catch (RuntimeException exception) {
                        error("Failed to register " + type.getName() + " on the " + subscriber.bus() + " bus", exception);
                    }
                }, () -> error(type.getName() + " subscribes for unknown mod " + subscriber.modid(), null));
            }
        }
        Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
        namespaces.addAll(ModList.get().getModIds());
        Language.load(resources, namespaces);
        BuiltInRegistries.ALL.forEach(registry -> post(containers, new RegisterEvent(registry)));
        for (ModContainer container : containers) {
            for (var config : container.getConfigs().entrySet()) {
                // Every registered config type is read here from the game's config folder;
                // NeoForge reads server configs per world, from its serverconfig folder, when that
                // world loads.
                Path file = gameDir.resolve("config").resolve(container.getModId() + "-" + config.getKey().extension() + ".toml");
                try {
                    config.getValue().load(file);
                } catch (Exception exception) {
                    error("Failed to load config " + file, exception);
                }
            }
        }
        if (withCurios) {
            CuriosApi.start(NeoForge.EVENT_BUS);
        }
        setup(containers, new FMLCommonSetupEvent());
        // Fired whatever FMLEnvironment.dist says; FML fires FMLDedicatedServerSetupEvent instead
        // on a dedicated server.
        setup(containers, new FMLClientSetupEvent());
        post(containers, new RegisterPayloadHandlersEvent());
        post(containers, new RegisterKeyMappingsEvent(minecraft.options));
        post(containers, new RegisterShadersEvent());
        post(containers, new RegisterParticleProvidersEvent(minecraft.particleEngine));
        post(containers, new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels()));
        return minecraft;
    }

    private static void setup(List<ModContainer> containers, ParallelDispatchEvent event) {
        // Mods get the event one after another on this thread, then the queued work runs; FML
        // dispatches these setup events to mods in parallel.
        post(containers, event);
        try {
            event.runWork();
        } catch (RuntimeException exception) {
            error("Deferred work of " + event.getClass().getSimpleName() + " failed", exception);
        }
    }

    private static void post(List<ModContainer> containers, Event event) {
        for (ModContainer container : containers) {
            try {
                container.getEventBus().post(event);
            } catch (RuntimeException exception) {
                error(container.getModId() + " failed during " + event.getClass().getSimpleName(), exception);
            }
        }
    }

    private static void construct(Class<?> type, ModContainer container) {
        try {
            // Tries each public constructor until one takes only the bus, container and dist; FML
            // requires exactly one public constructor and fails on a parameter it cannot supply.
            for (Constructor<?> constructor : type.getConstructors()) {
                Object[] arguments = new Object[constructor.getParameterCount()];
                Class<?>[] parameters = constructor.getParameterTypes();
                for (int index = 0; index < parameters.length; index++) {
                    arguments[index] = parameters[index] == IEventBus.class ? container.getEventBus()
                            : parameters[index] == ModContainer.class ? container
                            : parameters[index] == Dist.class ? FMLEnvironment.dist : null;
                }
                if (java.util.Arrays.stream(arguments).noneMatch(java.util.Objects::isNull)) {
                    constructor.newInstance(arguments);
                    return;
                }
            }
            error(type.getName() + " has no constructor taking the mod bus, container or dist", null);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            error("Failed to construct " + type.getName(), exception instanceof java.lang.reflect.InvocationTargetException target ? target.getCause() : exception);
        }
    }

    private static List<String> readModIds() throws IOException {
        Path toml = modRoot.resolve("META-INF/neoforge.mods.toml");
        if (!Files.exists(toml)) {
            error("No META-INF/neoforge.mods.toml in " + modRoot, null);
            return List.of();
        }
        Config config = new TomlParser().parse(Files.readString(toml));
        List<Config> mods = config.get("mods");
        return mods == null ? List.of() : mods.stream().map(entry -> entry.<String>get("modId")).toList();
    }

    /** Loads only the classes whose bytecode names @Mod or @EventBusSubscriber, so no other class is touched, as FML's scan. */
    private static List<Class<?>> scanClasses() throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class") && !path.toString().contains("META-INF")).toList()) {
                String bytecode = new String(Files.readAllBytes(file), java.nio.charset.StandardCharsets.ISO_8859_1);
                if (!bytecode.contains("Lnet/neoforged/fml/common/Mod;") && !bytecode.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                    continue;
                }
                String name = modRoot.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                try {
                    classes.add(Class.forName(name, false, resources));
                } catch (ClassNotFoundException | LinkageError exception) {
                    error("Cannot load class " + name, exception);
                }
            }
        }
        return classes;
    }
}
