package me.norrerio.foPvPToggle.libs.core.command;

import java.util.List;
import java.util.Optional;

/**
 * Parses and tab-completes a single command argument.
 */
public interface ArgumentParser<T> {
    /**
     * Empty means the input is not a valid value for this argument.
     */
    Optional<T> parse(String input);

    /**
     * Suggestions for the partly typed input.
     */
    List<String> complete(String input);
}
