// Stand-in for NeoForge 21.1 FML's mod loader (net.neoforged.fml.loading): loads the mod named by
// META-INF/neoforge.mods.toml once per class loader, posting the mod-bus events as NeoForge does.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.launch.ModsToml;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInLoader");
    /**
     * RegisterEvent is posted only for these four registries, in this order; NeoForge posts it for
     * every registry.
     */
    private static final List<Registry<?>> REGISTRY_ORDER = List.of(BuiltInRegistries.DATA_COMPONENT_TYPE,
            BuiltInRegistries.ITEM, BuiltInRegistries.MENU, BuiltInRegistries.CREATIVE_MODE_TAB);
    private static final List<Class<? extends Annotation>> MARKERS = List.of(Mod.class, EventBusSubscriber.class, GameTestHolder.class);
    private static LoadedMod loaded;

    private StandInLoader() {}

    /** Loads the mod once; a later CLIENT load of a DEDICATED_SERVER load adds the client side. */
    public static synchronized LoadedMod load(Dist dist) {
        if (loaded == null) {
            loaded = build(dist);
        } else if (dist == Dist.CLIENT && loaded.dist() == Dist.DEDICATED_SERVER) {
            // NeoForge fixes one side per launch. Here a server load can be widened to client.
            // subscribe then registers only classes that list CLIENT without DEDICATED_SERVER,
            // because classes listing both were registered by the first load.
            loaded = new LoadedMod(loaded.modId(), loaded.mod(), loaded.modBus(), loaded.container(), Dist.CLIENT, loaded.classes());
            subscribe(loaded, Dist.CLIENT, true);
            postClientEvents(loaded.modBus());
        }
        return loaded;
    }

    /** The loaded mod, or null before load. */
    public static synchronized LoadedMod loaded() { return loaded; }

    private static LoadedMod build(Dist dist) {
        ClassLoader classLoader = StandInLoader.class.getClassLoader();
        ModsToml toml = ModsToml.read(classLoader);
        List<Class<?>> classes = scan(toml, classLoader);
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(toml.modId()))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + toml.modId() + "\") class"));
        // The bus logs through log4j-api; without log4j-core, use its simple logger quietly.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // The dependencies (AE2, Forestry) are loaded first: their items and data components are registered.
        for (String dependency : List.of("appeng.core.definitions.AEItems", "forestry.core.ForestryItems")) {
            try {
                Class.forName(dependency, true, classLoader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing dependency " + dependency, e);
            }
        }
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(toml.modId());
        Object mod;
        try {
            Constructor<?> constructor = modClass.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] types = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = types[i] == IEventBus.class ? bus : types[i] == ModContainer.class ? container
                        : types[i] == Dist.class ? dist : null;
                if (args[i] == null) throw new IllegalStateException("Unsupported @Mod constructor parameter " + types[i]);
            }
            mod = constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
        LoadedMod result = new LoadedMod(toml.modId(), mod, bus, container, dist, classes);
        subscribe(result, dist, false);
        // Only these mod-bus events are posted. NeoForge also posts construction, capability,
        // client setup, inter-mod and load-complete events.
        for (Registry<?> registry : REGISTRY_ORDER) bus.post(new RegisterEvent(registry.key(), registry));
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) postClientEvents(bus);
        // NeoForge loads SERVER configs when a world's server starts, from that world's
        // serverconfig folder; here they load once, at startup.
        result.loadServerConfig();
        LOGGER.info("Loaded mod {} ({}) for {}", toml.modId(), modClass.getName(), dist);
        return result;
    }

    private static void subscribe(LoadedMod mod, Dist dist, boolean onlyThatDist) {
        for (Class<?> c : mod.classes()) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            // Game-bus subscribers are skipped; NeoForge registers them on its game event bus.
            if (subscriber == null || subscriber.bus() != EventBusSubscriber.Bus.MOD
                    || !(subscriber.modid().isEmpty() || subscriber.modid().equals(mod.modId()))) continue;
            List<Dist> dists = Arrays.asList(subscriber.value());
            if (dists.contains(dist) && !(onlyThatDist && dists.contains(Dist.DEDICATED_SERVER))) mod.modBus().register(c);
        }
    }

    private static void postClientEvents(IEventBus bus) {
        bus.post(new RegisterMenuScreensEvent());
        bus.post(new ModelEvent.RegisterAdditional());
        bus.post(new RegisterColorHandlersEvent.Item());
    }

    /** The classes beside the mods.toml (the same class directory) that carry @Mod, @EventBusSubscriber or @GameTestHolder. */
    private static List<Class<?>> scan(ModsToml toml, ClassLoader classLoader) {
        List<Class<?>> found = new ArrayList<>();
        try {
            URI uri = toml.url().toURI();
            Path root = Path.of(uri).getParent().getParent();
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : files) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                // FML reads annotations from parsed class files. Here the raw bytes are searched
                // for a marker's type descriptor, and only the matching classes are loaded,
                // uninitialized.
                if (MARKERS.stream().noneMatch(a -> bytes.contains("L" + a.getName().replace('.', '/') + ";"))) continue;
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> c = Class.forName(name.substring(0, name.length() - ".class".length()), false, classLoader);
                if (MARKERS.stream().anyMatch(c::isAnnotationPresent)) found.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return List.copyOf(found);
    }

    public record LoadedMod(String modId, Object mod, IEventBus modBus, ModContainer container, Dist dist,
            List<Class<?>> classes) {
        /** Reads config/<modid>-server.toml (working-directory relative) into the SERVER config; defaults when missing. */
        public void loadServerConfig() {
            ModConfigSpec spec = container.getConfig(ModConfig.Type.SERVER);
            if (spec != null) spec.load(Path.of("config", modId + "-server.toml"));
        }
    }
}
