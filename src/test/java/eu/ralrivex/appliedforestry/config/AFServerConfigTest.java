/*
 * Writes a server config file, reloads it, checks the values and the query truncation they cause,
 * then deletes the file and reloads so later tests see the defaults again.
 */
package eu.ralrivex.appliedforestry.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.ralrivex.appliedforestry.example.ExampleNetwork;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;

/** J9: the server config file's values take effect; a value out of its range falls back to the default. */
class AFServerConfigTest {
    @Test
    void valuesFromTheServerConfigFileTakeEffect() throws IOException {
        ExampleNetwork network = new ExampleNetwork();
        Path file = Path.of("config", "appliedforestry-server.toml");
        Files.createDirectories(file.getParent());
        // refresh_ticks = 5 is taken; max_expanded_groups = 999 is out of range, so its default
        // stays; max_query_length = 64 caps both queries below.
        Files.writeString(file, "max_query_length = 64\n[terminal]\nrefresh_ticks = 5\nmax_expanded_groups = 999\n");
        try {
            StandInLoader.loaded().loadServerConfig();
            assertEquals(5, AFServerConfig.VALUES.terminalRefreshTicks.get());
            assertEquals(64, AFServerConfig.VALUES.terminalMaxExpandedGroups.get(), "999 is out of range: default");

            network.exportBus.setQuery("species=common " + "x".repeat(100));
            // "species=common " plus 100 characters makes 115, cut to 64; the terminal's
            // 100-character saved query is cut to 64 too.
            assertEquals(64, network.exportBus.getGeneticSettings().query().length());
            network.terminal.setSavedQuery("y".repeat(100));
            assertEquals(64, network.terminal.getSavedQuery().length());
        } finally {
            Files.delete(file);
            StandInLoader.loaded().loadServerConfig();
        }
        assertEquals(1024, AFServerConfig.VALUES.maxQueryLength.get());
    }
}
