/*
 * Runs every game test in the appliedforestry namespace and expects exactly three results; each
 * maps a test name to its failure, null when it passed.
 */
package eu.ralrivex.appliedforestry.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.neoforged.neoforge.gametest.StandInGameTestRunner;

import org.junit.jupiter.api.Test;

/** J10: the mod's game tests pass on the game-test runner. */
class AppliedForestryGameTestsTest {
    @Test
    void gameTestsPass() {
        Map<String, String> results = StandInGameTestRunner.runAll("appliedforestry");
        assertEquals(3, results.size(), results.toString());
        results.forEach((name, failure) -> assertEquals(null, failure, name));
    }
}
