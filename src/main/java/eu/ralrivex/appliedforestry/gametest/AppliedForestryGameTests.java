/*
 * Runs in-world checks against real Forestry bees and the mod's registered items. The first test
 * checks that a created bee yields a genetic profile, and that its carried query hides inactive
 * species, lineage and mate details until the bee is analyzed. The second checks that a genetic
 * storage cell accepts only genetic stacks and keeps them exactly across an ItemStack save and
 * parse. The third checks that each part item builds its part class. Each test builds its own
 * stacks, asserts through the GameTestHelper and calls succeed last, so a failed assertion ends
 * the test before it succeeds.
 */
package eu.ralrivex.appliedforestry.gametest;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.me.helpers.BaseActionSource;

import eu.ralrivex.appliedforestry.cell.GeneticCellHandler;
import eu.ralrivex.appliedforestry.cell.GeneticCellInventory;
import eu.ralrivex.appliedforestry.genetics.GeneticCategory;
import eu.ralrivex.appliedforestry.genetics.GeneticProfile;
import eu.ralrivex.appliedforestry.genetics.GeneticProfileExtractor;
import eu.ralrivex.appliedforestry.genetics.GeneticQueryTools;
import eu.ralrivex.appliedforestry.part.GeneticExportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticImportBusPart;
import eu.ralrivex.appliedforestry.part.GeneticLevelEmitterPart;
import eu.ralrivex.appliedforestry.part.GeneticTerminalPart;
import eu.ralrivex.appliedforestry.registry.AFItems;

import forestry.api.IForestryApi;
import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.api.apiculture.genetics.IBeeSpeciesType;
import forestry.api.core.genetics.ForestrySpeciesTypes;
import forestry.api.core.genetics.IIndividual;
import forestry.api.core.genetics.capability.IIndividualHandlerItem;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Registers the tests under the appliedforestry namespace; with prefixing turned off, template
 * "empty" names the structure directly instead of prefixing it with the class name.
 */
@GameTestHolder("appliedforestry")
@PrefixGameTestTemplate(false)
public final class AppliedForestryGameTests {
    private AppliedForestryGameTests() {
    }

    /**
     * Looks up Forestry's bee species type through the genetic manager; each test calls this
     * afresh instead of caching the result.
     */
    private static IBeeSpeciesType beeType() {
        return IForestryApi.INSTANCE.getGeneticManager()
                .getSpeciesType(ForestrySpeciesTypes.BEE, IBeeSpeciesType.class);
    }

    @GameTest(template = "empty")
    public static void realForestryBeeProfileAndExactComponents(GameTestHelper helper) {
        ItemStack original = beeType().createStack(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE);
        GeneticProfile profile = GeneticProfileExtractor.extract(original);

        helper.assertTrue(profile != null, "A real Forestry bee must produce a genetic profile");
        helper.assertValueEqual(profile.category(), GeneticCategory.BEE, "Bee category");
        helper.assertValueEqual(profile.lifeStage(), "drone", "Bee life stage");
        helper.assertValueEqual(profile.activeSpecies(), ForestryBeeSpecies.COMMON, "Active species");
        helper.assertValueEqual(profile.inactiveSpecies(), ForestryBeeSpecies.COMMON, "Inactive species");
        helper.assertTrue(profile.purebred(), "Default Common bee should be purebred");
        helper.assertFalse(profile.analyzed(), "Freshly created bee should be unanalyzed");
        // The query built from the unanalyzed stack is checked for the absence of each hidden key,
        // so a leak of any of them fails the test here.
        String hiddenQuery = GeneticQueryTools.fromStack(original);
        helper.assertFalse(hiddenQuery.contains("inactive_species="), "Unanalyzed carried query must not expose the inactive species");
        helper.assertFalse(hiddenQuery.contains("purebred="), "Unanalyzed carried query must not expose lineage");
        helper.assertFalse(hiddenQuery.contains("mate="), "Unanalyzed carried query must not expose mate state");

        // Works on a copy so that the original stays unanalyzed for the key comparison at the end.
        ItemStack analyzed = original.copy();
        IIndividual individual = IIndividualHandlerItem.getIndividual(analyzed);
        helper.assertTrue(individual != null, "Bee individual must be readable");
        // analyze reports whether the state changed, so a fresh bee must return true.
        helper.assertTrue(individual.analyze(), "Analyzing a fresh bee should change its state");
        // The analyzed flag is set on the individual; saveToStack writes it back into the copy's
        // components, without which extract would still read the unanalyzed stack.
        individual.saveToStack(analyzed);

        GeneticProfile analyzedProfile = GeneticProfileExtractor.extract(analyzed);
        helper.assertTrue(analyzedProfile != null && analyzedProfile.analyzed(),
                "Analyzed Data Component must be reflected in the genetic profile");
        String analyzedQuery = GeneticQueryTools.fromStack(analyzed);
        helper.assertTrue(analyzedQuery.contains("inactive_species="), "Analyzed carried query may expose the inactive species");
        helper.assertTrue(analyzedQuery.contains("purebred="), "Analyzed carried query may expose lineage");
        // Two stacks that differ only in analysis must produce different AE keys, so the network
        // never merges them.
        helper.assertFalse(AEItemKey.of(original).equals(AEItemKey.of(analyzed)),
                "AE2 exact keys must preserve the analyzed-state component distinction");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void geneticCellPersistsExactForestryStacks(GameTestHelper helper) {
        ItemStack cell = new ItemStack(AFItems.GENETIC_CELL_4K.get());
        GeneticCellInventory inventory = GeneticCellHandler.INSTANCE.getCellInventory(cell, null);
        helper.assertTrue(inventory != null, "Registered genetic cell must open through its cell handler");

        ItemStack commonDrone = beeType().createStack(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE);
        ItemStack forestPrincess = beeType().createStack(ForestryBeeSpecies.FOREST, BeeLifeStage.PRINCESS);
        AEItemKey commonKey = AEItemKey.of(commonDrone);
        AEItemKey forestKey = AEItemKey.of(forestPrincess);
        // A plain BaseActionSource is enough for the insert and extract calls below.
        BaseActionSource source = new BaseActionSource();

        // insert returns the amount accepted, so a result of 37 means the whole amount fit.
        helper.assertValueEqual(inventory.insert(commonKey, 37L, Actionable.MODULATE, source), 37L, "Cell inserts Common drones");
        helper.assertValueEqual(inventory.insert(forestKey, 11L, Actionable.MODULATE, source), 11L, "Cell inserts Forest princesses");
        // Stone carries no genetics, so the cell accepts 0 of it and the type count stays at two.
        helper.assertValueEqual(inventory.insert(AEItemKey.of(new ItemStack(Items.STONE)), 1L, Actionable.MODULATE, source), 0L,
                "Cell rejects non-genetic items");
        helper.assertValueEqual(inventory.getStoredTypeCount(), 2, "Two exact genetic types are stored");

        // persist writes the inventory into the cell stack; save followed by parseOptional then
        // round-trips that stack through NBT with the level's registries, as a world save and
        // reload would.
        inventory.persist();
        ItemStack serialized = ItemStack.parseOptional(helper.getLevel().registryAccess(),
                (CompoundTag) cell.save(helper.getLevel().registryAccess()));
        GeneticCellInventory reloaded = GeneticCellHandler.INSTANCE.getCellInventory(serialized, null);
        helper.assertTrue(reloaded != null, "Serialized cell must reopen");
        // SIMULATE extraction reports the amount available without removing anything, so both
        // checks see the full counts.
        helper.assertValueEqual(reloaded.extract(commonKey, 37L, Actionable.SIMULATE, source), 37L,
                "Common stack survives exact ItemStack serialization");
        helper.assertValueEqual(reloaded.extract(forestKey, 11L, Actionable.SIMULATE, source), 11L,
                "Forest stack survives exact ItemStack serialization");
        // toStack rebuilds a stack from the key, and matching components show that the key kept
        // every Forestry component.
        helper.assertTrue(ItemStack.isSameItemSameComponents(commonDrone, commonKey.toStack()),
                "AE key round-trip preserves every Forestry Data Component");
        helper.succeed();
    }

    /**
     * Only checks that each part factory returns the right class; no part is placed in the world.
     */
    @GameTest(template = "empty")
    public static void allRegisteredPartsInstantiate(GameTestHelper helper) {
        helper.assertTrue(AFItems.GENETIC_TERMINAL.get().createPart() instanceof GeneticTerminalPart,
                "Genetic Terminal part factory");
        helper.assertTrue(AFItems.GENETIC_EXPORT_BUS.get().createPart() instanceof GeneticExportBusPart,
                "Genetic Export Bus part factory");
        helper.assertTrue(AFItems.GENETIC_IMPORT_BUS.get().createPart() instanceof GeneticImportBusPart,
                "Genetic Import Bus part factory");
        helper.assertTrue(AFItems.GENETIC_LEVEL_EMITTER.get().createPart() instanceof GeneticLevelEmitterPart,
                "Genetic Level Emitter part factory");
        helper.succeed();
    }
}
