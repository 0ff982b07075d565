// Stand-in for NeoForge 21.1's game-test server (net.neoforged.neoforge.gametest): runs every @GameTest method
// of the loaded mod's @GameTestHolder classes of a namespace, each with a fresh helper and level.
package net.neoforged.neoforge.gametest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInGameTestRunner {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameTestRunner");

    private StandInGameTestRunner() {}

    /** Loads the mod if needed; returns "class.method" (lower case, as the game names tests) to null when passed, else the failure. */
    public static Map<String, String> runAll(String namespace) {
        StandInLoader.LoadedMod mod = StandInLoader.loaded();
        if (mod == null) mod = StandInLoader.load(Dist.DEDICATED_SERVER);
        Map<String, String> results = new LinkedHashMap<>();
        for (Class<?> holder : mod.classes()) {
            GameTestHolder annotation = holder.getAnnotation(GameTestHolder.class);
            if (annotation == null || !annotation.value().equals(namespace)) continue;
            Method[] methods = holder.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                // Attributes of @GameTest, such as template, timeout or required, and
                // @PrefixGameTestTemplate are not read.
                if (!method.isAnnotationPresent(GameTest.class) || !Modifier.isStatic(method.getModifiers())) continue;
                String name = (holder.getSimpleName() + "." + method.getName()).toLowerCase(Locale.ROOT);
                String failure = run(method);
                results.put(name, failure);
                if (failure == null) LOGGER.info("Game test {} passed", name);
                else LOGGER.error("Game test {} failed: {}", name, failure);
            }
        }
        return results;
    }

    private static String run(Method method) {
        GameTestHelper helper = new GameTestHelper(new ServerLevel());
        try {
            method.setAccessible(true);
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            return e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage();
        } catch (ReflectiveOperationException e) {
            return e.toString();
        }
        // Success is checked as soon as the method returns; the game instead ticks a test until it
        // succeeds or times out.
        return helper.hasSucceeded() ? null : "Test ended without calling succeed()";
    }
}
