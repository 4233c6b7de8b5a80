/*
 * Tests that placeholders built for an identifier answer through PlaceholderAPI with formatted and
 * raw numbers, and that register returns false when the server runs without PlaceholderAPI.
 */
package me.norrerio.foPvPToggle.libs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import me.clip.placeholderapi.PlaceholderAPI;
import me.norrerio.foPvPToggle.libs.core.placeholder.PlaceholderBuilder;
import me.norrerio.foPvPToggle.libs.core.placeholder.PlaceholderBuilder.PlayerTextResolver;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.server.StandinServer;

class PlaceholderBuilderTest extends ServerTest {

    @Test
    void registeredPlaceholdersAnswerThroughPlaceholderApi() {
        // The name Coins becomes the lower-case key coins, and a number gives two placeholders:
        // coins grouped and rounded to two decimals (1234.567 becomes 1,234.57) and coins_raw with
        // the plain value.
        boolean registered = sync(() -> FoPluginCore.create(plugin()).placeholders("libph")
                .addPlayerNumber("Coins", player -> new BigDecimal("1234.567"))
                .addPlaceholder("name", (PlayerTextResolver) Player::getName)
                .register());
        assertTrue(registered);
        assertEquals("alice has 1,234.57 (1234.567)",
                PlaceholderAPI.setPlaceholders(player("alice"), "%libph_name% has %libph_coins% (%libph_coins_raw%)"));
        assertTrue(server.output().contains(
                "[INFO] Registered PlaceholderAPI placeholders: %libph_coins%, %libph_coins_raw%, %libph_name%"));
    }

    @Test
    void nothingIsRegisteredWithoutPlaceholderApi() throws Exception {
        // boot stops the server started by the inherited setup, then starts a new one with
        // PlaceholderAPI turned off and joins alice again.
        boot(new StandinServer.Options().placeholderApi(false));
        boolean registered = sync(() -> PlaceholderBuilder.withIdentifier(plugin(), "libabsent")
                .addPlaceholder("name", (PlayerTextResolver) Player::getName)
                .register());
        assertFalse(registered);
        assertFalse(PlaceholderAPI.isRegistered("libabsent"));
    }
}
