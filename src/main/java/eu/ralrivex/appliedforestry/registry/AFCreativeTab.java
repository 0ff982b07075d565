/*
 * Registers a single creative tab that lists every entry of the AFItems register and shows the
 * genetic terminal as its icon.
 */
package eu.ralrivex.appliedforestry.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AFCreativeTab {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "appliedforestry");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.appliedforestry"))
                            .icon(() -> AFItems.GENETIC_TERMINAL.get().getDefaultInstance())
                            .displayItems((parameters, output) -> {
                                // Items appear in the order they were registered in AFItems, so a
                                // new item joins the tab with no change here. The icon is also a
                                // supplier, so the terminal item is looked up only when the tab is
                                // drawn, after registration.
                                AFItems.ITEMS.getEntries().forEach(e -> output.accept(e.get()));
                            })
                            .build());

    private AFCreativeTab() {}
}
