/*
 * Registers the AE2 menu types for the genetic terminal, both genetic buses and the level emitter.
 * Each type is built with AE2's MenuTypeBuilder from a menu constructor and the part class that
 * hosts it. The builder does not register the type itself; it hands the type to this deferred
 * register.
 */
package eu.ralrivex.appliedforestry.registry;

import appeng.menu.implementations.MenuTypeBuilder;

import eu.ralrivex.appliedforestry.AppliedForestry;
import eu.ralrivex.appliedforestry.menu.GeneticBusMenu;
import eu.ralrivex.appliedforestry.menu.GeneticLevelEmitterMenu;
import eu.ralrivex.appliedforestry.menu.GeneticTerminalMenu;
import eu.ralrivex.appliedforestry.part.GeneticExportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticImportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticLevelEmitterPart;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AFMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "appliedforestry");

    /**
     * buildUnregistered leaves registration to MENUS. In every entry here, the identifier passed
     * to it uses the same name as the register entry.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GeneticTerminalMenu>> GENETIC_TERMINAL =
            MENUS.register("genetic_terminal", () ->
                    MenuTypeBuilder.create(GeneticTerminalMenu::new, GeneticTerminalPart.class)
                            .buildUnregistered(AppliedForestry.id("genetic_terminal")));

    /**
     * Both buses reuse the GeneticBusMenu constructor but get separate menu types, each built
     * against its own part class as host. This is why the import bus entry below differs from this
     * one only in its name and part class.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GeneticBusMenu>> GENETIC_EXPORT_BUS =
            MENUS.register("genetic_export_bus", () ->
                    MenuTypeBuilder.create(GeneticBusMenu::new, GeneticExportBusPart.class)
                            .buildUnregistered(AppliedForestry.id("genetic_export_bus")));

    public static final DeferredHolder<MenuType<?>, MenuType<GeneticBusMenu>> GENETIC_IMPORT_BUS =
            MENUS.register("genetic_import_bus", () ->
                    MenuTypeBuilder.create(GeneticBusMenu::new, GeneticImportBusPart.class)
                            .buildUnregistered(AppliedForestry.id("genetic_import_bus")));

    public static final DeferredHolder<MenuType<?>, MenuType<GeneticLevelEmitterMenu>> GENETIC_LEVEL_EMITTER =
            MENUS.register("genetic_level_emitter", () ->
                    MenuTypeBuilder.create(GeneticLevelEmitterMenu::new, GeneticLevelEmitterPart.class)
                            .buildUnregistered(AppliedForestry.id("genetic_level_emitter")));

    private AFMenus() {}
}
