// Stand-in for Forestry for Minecraft 1.21.1 (forestry.api): plain, only what Applied Forestry calls.
package forestry.api.core.genetics.capability;

import forestry.api.core.genetics.IIndividual;
import forestry.api.core.genetics.ILifeStage;
import forestry.core.ForestryItems;
import forestry.core.genetics.Individual;
import forestry.core.genetics.IndividualData;
import forestry.core.items.ItemIndividual;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Reads the organism that an item stack carries. */
public interface IIndividualHandlerItem {
    static boolean isIndividual(ItemStack stack) {
        return stack.getItem() instanceof ItemIndividual && stack.has(ForestryItems.INDIVIDUAL);
    }

    /** A fresh mutable copy of the stack's individual, or null. */
    @Nullable
    static IIndividual getIndividual(ItemStack stack) {
        IndividualData data = isIndividual(stack) ? stack.get(ForestryItems.INDIVIDUAL) : null;
        return data == null ? null : new Individual(data);
    }

    @Nullable
    static ILifeStage getLifeStage(ItemStack stack) {
        return stack.getItem() instanceof ItemIndividual item ? item.stage() : null;
    }
}
