// Stand-in for NeoForge 21.1's launcher (net.neoforged.fml.loading): starts Mixin once per JVM with the mixin
// configs of META-INF/neoforge.mods.toml, then runs a class through the transforming class loader.
package net.neoforged.fml.loading.launch;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class StandInLauncher {
    private static ClassLoader loader;

    private StandInLauncher() {}

    /** args[0] names a class whose main(String[]) runs, in the transforming loader, with the remaining args. */
    public static void main(String[] args) throws Exception {
        invoke(args[0], "main", new Class<?>[] {String[].class}, new Object[] {Arrays.copyOfRange(args, 1, args.length)});
    }

    /** Runs a public static no-argument method in the transforming loader; pass only JDK types back. */
    public static Object call(String className, String staticMethod) throws Exception {
        return invoke(className, staticMethod, new Class<?>[0], new Object[0]);
    }

    public static synchronized ClassLoader classLoader() {
        if (loader == null) {
            ClassLoader parent = StandInLauncher.class.getClassLoader();
            MixinBootstrap.init();
            // Mixin's side is always CLIENT here, even for server loads.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            ModsToml.read(parent).mixinConfigs().forEach(Mixins::addConfiguration);
            StandInMixinService service = (StandInMixinService) MixinService.getService();
            TransformingClassLoader transforming = new TransformingClassLoader(parent, service.transformer());
            service.transformingLoader = transforming;
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            loader = transforming;
        }
        return loader;
    }

    private static Object invoke(String className, String method, Class<?>[] types, Object[] args) throws Exception {
        ClassLoader transforming = classLoader();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(transforming);
        try {
            return Class.forName(className, true, transforming).getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception cause) throw cause;
            if (e.getCause() instanceof Error cause) throw cause;
            throw e;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
