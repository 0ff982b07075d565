/*
 * Checks the genetic query parser against hand-built bee profiles and against organism stacks from
 * the example network. The helpers bee, matches and error build a profile, parse a query, and then
 * either test the resulting filter or return the parse error, so each test reads as a list of
 * query strings with their expected outcomes. The last tests cover comparison flipping and
 * building a query from a carried stack. That query must round-trip: it has to match the very
 * stack it was made from.
 */
package eu.ralrivex.appliedforestry.genetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ralrivex.appliedforestry.example.ExampleNetwork;

import forestry.api.apiculture.ForestryBeeSpecies;
import forestry.api.apiculture.genetics.BeeLifeStage;
import forestry.api.core.genetics.ForestrySpeciesTypes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** J2: the genetic query language on profiles. */
class GeneticQueryTest {
    private static final ResourceLocation BEE = ResourceLocation.fromNamespaceAndPath("forestry", "bee");

    /**
     * Builds a drone profile with two chromosomes: a numeric speed pair and a flower_type pair
     * whose values are namespaced ids. The flag passed after analyzed is true only when the two
     * species names are equal, so bee("common", "forest", ...) is a hybrid.
     */
    static GeneticProfile bee(String active, String inactive, boolean analyzed, double speed, double inactiveSpeed) {
        Map<ResourceLocation, GeneticProfile.AllelePairView> chromosomes = new LinkedHashMap<>();
        chromosomes.put(ResourceLocation.fromNamespaceAndPath("forestry", "speed"), new GeneticProfile.AllelePairView(
                new AlleleView(Double.toString(speed), "Speed", true, speed),
                new AlleleView(Double.toString(inactiveSpeed), "Speed", false, inactiveSpeed)));
        chromosomes.put(ResourceLocation.fromNamespaceAndPath("forestry", "flower_type"), new GeneticProfile.AllelePairView(
                new AlleleView("forestry:flowers_vanilla", "Flowers", true, null),
                new AlleleView("forestry:flowers_nether", "Nether", false, null)));
        return new GeneticProfile(GeneticCategory.BEE, BEE, "drone",
                ResourceLocation.fromNamespaceAndPath("forestry", active),
                ResourceLocation.fromNamespaceAndPath("forestry", inactive),
                analyzed, active.equals(inactive), false, chromosomes);
    }

    private static boolean matches(String query, GeneticProfile profile) {
        GeneticQueryParser.ParseResult result = GeneticQueryParser.parse(query);
        // The supplier builds the message only on failure, putting the query and the parser's
        // error text into the assertion output.
        assertTrue(result.valid(), () -> query + ": " + result.error().getString());
        return result.filter().test(profile);
    }

    /**
     * Asserts that the query is rejected and hands back the error text, so callers can compare it
     * with the exact wording.
     */
    private static String error(String query) {
        GeneticQueryParser.ParseResult result = GeneticQueryParser.parse(query);
        assertFalse(result.valid(), query);
        return result.error().getString();
    }

    @Test
    void queryPicksOrganismsByFieldsGenesAndAlternatives() {
        GeneticProfile fastForest = bee("forest", "forest", true, 1.2, 1.2);
        GeneticProfile slowHybrid = bee("common", "forest", true, 0.6, 1.2);
        // Worked trace: fastForest has active speed 1.2, so both space-joined clauses of the first
        // alternative hold. slowHybrid has active speed 0.6 and species common/forest, neither of
        // them meadows, so both alternatives fail.
        String query = "category=bee active.speed>=1.2 | species=meadows";
        assertTrue(matches(query, fastForest));
        assertFalse(matches(query, slowHybrid));
        assertTrue(matches("species=forest", slowHybrid), "species also matches the analysed inactive species");
        assertFalse(matches("species!=forest", slowHybrid), "!= excludes the species on either side");
        assertTrue(matches("hybrid=true OR purebred=yes", slowHybrid));
    }

    @Test
    void operatorsCompareNumbersAndText() {
        GeneticProfile profile = bee("common", "forest", true, 0.6, 1.2);
        // The active speed is 0.6: it is below 0.7, while >0.6 fails because the comparison is
        // strict.
        assertTrue(matches("active.speed<0.7", profile));
        assertFalse(matches("active.speed>0.6", profile));
        assertTrue(matches("inactive.speed>=1.2", profile));
        // both needs each side to pass, and the active 0.6 does not; either passes on the inactive
        // 1.2.
        assertFalse(matches("both.speed>=1.2", profile));
        assertTrue(matches("either.speed>=1.2", profile));
        assertTrue(matches("speed!=0.5", profile));
        assertTrue(matches("flower_type=flowers_vanilla", profile), "a value matches an id by its path");
        // ~nether matches the inactive allele forestry:flowers_nether, even though the active one
        // is the vanilla value.
        assertTrue(matches("flower_type~nether", profile));
        // The colon form is accepted for the active species common, while ~meadow finds nothing in
        // it.
        assertTrue(matches("active_species:common", profile));
        assertFalse(matches("active_species~meadow", profile));
    }

    @Test
    void negationWildcardsQuotesAndFreeText() {
        GeneticProfile profile = bee("common", "common", true, 0.6, 0.6);
        // NOT and ! negate the following clause; * matches everything, and NOT any matches
        // nothing, so any acts as a match-all word too.
        assertFalse(matches("NOT species=common", profile));
        assertTrue(matches("!species=forest", profile));
        assertTrue(matches("*", profile));
        assertFalse(matches("NOT any", profile));
        assertTrue(matches("species=* stage=drone", profile));
        assertTrue(matches("common drone", profile), "bare words search the profile's text");
        // The profile's search text contains drone, so the negated text clause fails.
        assertFalse(matches("text!=drone", profile));
        assertTrue(matches("stage=\"drone\"", profile));
    }

    @Test
    void unanalysedOrganismsHideTheirInactiveGenes() {
        // With analyzed false the inactive side is ignored. The inactive species forest no longer
        // matches, and speed<1 fails even though the active 0.6 satisfies it. Nor can the profile
        // be matched as a hybrid.
        GeneticProfile unanalysed = bee("common", "forest", false, 0.6, 1.2);
        assertFalse(matches("species=forest", unanalysed));
        assertFalse(matches("speed<1", unanalysed));
        assertFalse(matches("hybrid=true", unanalysed));
        assertTrue(matches("analyzed=false", unanalysed));
        // The search text, which bare words are matched against, also leaves out the inactive
        // species id.
        assertFalse(unanalysed.searchText().contains("forestry:forest"));
    }

    @Test
    void invalidQueriesNameTheirFault() {
        assertEquals("Unclosed quote", error("species=\"forest"));
        assertEquals("Incomplete clause: species=", error("species="));
        assertEquals("analyzed takes true/false, yes/no, 1/0 or on/off", error("analyzed=maybe"));
        assertEquals("purebred only takes : = or !=", error("purebred>true"));
        assertEquals("Query has no clauses", error("|"));
        // Unlike "|", which has no clause on either side, a query of only spaces parses as valid.
        assertTrue(GeneticQueryParser.parse("   ").valid(), "a blank query matches everything");
    }

    @Test
    void flippingComparisonsLeavesQuotedTextAlone() {
        // >= becomes <= and < becomes >, while the > inside the quoted value is kept.
        assertEquals("speed<=2 lifespan>10 name=\"a>b\"",
                GeneticQueryTools.reverseComparisons("speed>=2 lifespan<10 name=\"a>b\""));
    }

    @Test
    void carriedOrganismGivesAQueryThatMatchesIt() {
        ItemStack hybrid = ExampleNetwork.organism(ForestrySpeciesTypes.BEE, ForestryBeeSpecies.COMMON,
                ForestryBeeSpecies.FOREST, BeeLifeStage.DRONE, true);
        // The stack is an analysed common/forest hybrid drone, so its query names the inactive
        // species and a lower bound on the inactive lifespan.
        String query = GeneticQueryTools.fromStack(hybrid);
        assertTrue(query.contains("inactive_species=forest") && query.contains("inactive.lifespan>=30"), query);
        GeneticFilter filter = GeneticQueryParser.parse(query).filter();
        assertTrue(filter.test(hybrid));
        // An analysed pure common drone fails, so the generated query pins the inactive genes and
        // not just the active species.
        assertFalse(filter.test(ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, true)));
        assertFalse(GeneticQueryTools.fromStack(ExampleNetwork.bee(ForestryBeeSpecies.COMMON, BeeLifeStage.DRONE, false))
                .contains("inactive_species="), "an unanalysed organism does not reveal its inactive genes");
        // A stack that is not an organism yields an empty query.
        assertEquals("", GeneticQueryTools.fromStack(new ItemStack(Items.STONE)));
    }
}
