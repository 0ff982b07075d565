/*
 * Mixin config plugin that gates MEStorageMenuMixin on a startup properties file and then checks
 * whether its packet-filter injection actually landed. The switch is read once, when the class
 * initialises, into ENABLED_BY_CONFIG. shouldApplyMixin lets every other mixin through and admits
 * the target only when enabled. preApply and postApply set two volatile flags that the static
 * getters expose to the rest of the mod: whether application was attempted, and whether the
 * handler call was found in the transformed menu class.
 */
package eu.ralrivex.appliedforestry.mixin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class GeneticHidingMixinPlugin implements IMixinConfigPlugin {
    public static final String PROPERTY_NAME = "enableGeneticHidingMixin";
    private static final String TARGET_MIXIN = "eu.ralrivex.appliedforestry.mixin.MEStorageMenuMixin";
    private static final Path CONFIG_PATH = Path.of("config", "AppliedForestry-mixins.properties");
    private static final Logger LOGGER = LoggerFactory.getLogger("AppliedForestry/mixin");
    /**
     * Evaluated once at class load, so edits to the file take effect only after a restart.
     */
    private static final boolean ENABLED_BY_CONFIG = loadEnabledByConfig();
    private static volatile boolean applyAttempted;
    /**
     * Stays false unless postApply finds the handler call, so a disabled or skipped mixin reads as
     * not applied.
     */
    private static volatile boolean applied;

    public static boolean isEnabledByConfig() { return ENABLED_BY_CONFIG; }
    public static boolean wasApplyAttempted() { return applyAttempted; }
    public static boolean wasApplied() { return applied; }

    @Override
    public void onLoad(String mixinPackage) {
        if (ENABLED_BY_CONFIG) {
            LOGGER.info("Genetic hiding mixin enabled by {}", CONFIG_PATH);
        } else {
            LOGGER.info("Genetic hiding mixin disabled by {} ({}=false)", CONFIG_PATH, PROPERTY_NAME);
        }
    }

    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return !TARGET_MIXIN.equals(mixinClassName) || ENABLED_BY_CONFIG;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() { return null; }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        if (TARGET_MIXIN.equals(mixinClassName)) applyAttempted = true;
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        if (!TARGET_MIXIN.equals(mixinClassName)) return;
        // Reset before scanning so the result reflects only this class's instructions.
        applied = false;
        for (MethodNode method : targetClass.methods) {
            for (var instruction : method.instructions) {
                // The filter handler is declared with require = 0, so an injection point that no
                // longer matches would be skipped silently; finding a call to the handler in any
                // method is the proof it took effect. Using contains rather than equals also
                // accepts a call name with extra text around the handler name.
                if (instruction instanceof MethodInsnNode call
                        && call.name.contains("AppliedForestry$filterGeneticIndividuals")) {
                    applied = true;
                    break;
                }
            }
            if (applied) break;
        }
        if (applied) {
            LOGGER.info("Applied and verified AE2 genetic terminal-visibility mixin successfully");
        } else {
            LOGGER.error("AE2 genetic terminal-visibility mixin loaded but its packet-filter injection did not match. "
                            + "Genetic hiding will be disabled; the rest of Applied Genetics remains available.");
        }
    }

    private static boolean loadEnabledByConfig() {
        var properties = new Properties();
        try {
            // A missing file and a missing key both write the default true back, so the setting
            // appears for editing; when only the key is missing, keys already loaded are kept in
            // the rewrite.
            if (!Files.isRegularFile(CONFIG_PATH)) {
                writeDefaultConfig(properties);
                return true;
            }
            try (var reader = Files.newBufferedReader(CONFIG_PATH)) {
                properties.load(reader);
            }
            var raw = properties.getProperty(PROPERTY_NAME);
            if (raw == null) {
                writeDefaultConfig(properties);
                return true;
            }
            // Case and surrounding spaces are ignored, so " FALSE " disables the mixin; any other
            // text logs a warning and falls back to true.
            if ("true".equalsIgnoreCase(raw.trim())) return true;
            if ("false".equalsIgnoreCase(raw.trim())) return false;
            LOGGER.warn("Invalid {} value '{}' in {}; using default true", PROPERTY_NAME, raw, CONFIG_PATH);
            return true;
        } catch (IOException | RuntimeException error) {
            // Do not fail the mod because a config file cannot be created; log and keep the feature available.
            LOGGER.warn("Unable to read or create {}; using default {}=true", CONFIG_PATH, PROPERTY_NAME, error);
            return true;
        }
    }

    private static void writeDefaultConfig(Properties properties) throws IOException {
        // The parent directory is created first, because opening the writer fails when it is
        // absent.
        Files.createDirectories(CONFIG_PATH.getParent());
        properties.setProperty(PROPERTY_NAME, "true");
        try (var writer = Files.newBufferedWriter(CONFIG_PATH)) {
            properties.store(writer,
                    "Applied Genetics startup mixin options. Changes require a full game/server restart.\n"
                            + "Set " + PROPERTY_NAME + "=false to skip the AE2 terminal-visibility mixin entirely.");
        }
    }
}
