/*
 * Lets a menu edit a part's filter through one interface: each default setter changes the part's
 * GeneticFilterSettings and then calls geneticSettingsChanged, so the part hears of every edit
 * made this way.
 */
package eu.ralrivex.appliedforestry.automation;

import net.minecraft.world.item.ItemStack;

/** A part with a genetic filter, as its menu sees it. */
public interface GeneticFilterPartHost {
    GeneticFilterSettings getGeneticSettings();

    void geneticSettingsChanged();

    long getLastMatchingCount();

    AutomationStatus getAutomationStatus();

    default void setQuery(String query) {
        getGeneticSettings().setQuery(query);
        geneticSettingsChanged();
    }

    default void setFilterInverted(boolean inverted) {
        getGeneticSettings().setInverted(inverted);
        geneticSettingsChanged();
    }

    default void setExactStack(ItemStack stack) {
        getGeneticSettings().setExactStack(stack);
        geneticSettingsChanged();
    }

    /**
     * Passes ItemStack.EMPTY, which the settings store as no exact sample.
     */
    default void clearExactStack() {
        setExactStack(ItemStack.EMPTY);
    }
}
