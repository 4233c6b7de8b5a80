/*
 * Converts item stacks to and from bytes and Base64 text using the stack's own byte serialization,
 * with both throwing and Optional-returning decoders. It also derives SHA-256 hex fingerprints of
 * the serialized bytes and makes null-checked copies. ItemStore relies on these fingerprints to
 * build ids and to compare items.
 */
package me.norrerio.foPvPToggle.libs.core.item;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public final class ItemSerializer {
    private ItemSerializer() {
    }

    public static String encodeBase64(ItemStack item) {
        // serialize copies the item first, so a null item fails with a NullPointerException named
        // "item".
        return Base64.getEncoder().encodeToString(serialize(item));
    }

    public static Optional<ItemStack> decodeOrEmpty(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            return Optional.empty();
        }
        try {
            // Surrounding whitespace is trimmed; any runtime failure, such as bad Base64 or
            // unreadable bytes, becomes empty.
            return Optional.of(ItemStack.deserializeBytes(Base64.getDecoder().decode(encoded.trim())));
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Throwing variant: blank input raises IllegalArgumentException, and malformed Base64 raises
     * the decoder's own IllegalArgumentException.
     */
    public static ItemStack decode(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            throw new IllegalArgumentException("Encoded item cannot be blank.");
        }
        return ItemStack.deserializeBytes(Base64.getDecoder().decode(encoded.trim()));
    }

    public static byte[] serialize(ItemStack item) {
        return copy(item).serializeAsBytes();
    }

    public static ItemStack deserialize(byte[] data) {
        return ItemStack.deserializeBytes(Objects.requireNonNull(data, "bytes")).clone();
    }

    public static Optional<ItemStack> deserializeOrEmpty(byte[] data) {
        // Null or zero-length input gives empty instead of reaching the deserializer.
        if (data == null || data.length == 0) {
            return Optional.empty();
        }
        try {
            return Optional.of(deserialize(data));
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    public static String hash(ItemStack item) {
        // A SHA-256 digest is 32 bytes, so the result is 64 hex characters; items with identical
        // serialized bytes share a hash.
        return HexFormat.of().formatHex(sha256(serialize(item)));
    }

    public static ItemStack copy(ItemStack item) {
        return Objects.requireNonNull(item, "item").clone();
    }

    public static List<ItemStack> copyAll(Collection<ItemStack> items) {
        // Null entries are skipped, and the result is an unmodifiable list of clones.
        if (items == null || items.isEmpty()) {
            return List.of();
        }
        List<ItemStack> copy = new ArrayList<>(items.size());
        for (ItemStack item : items) {
            if (item != null) {
                copy.add(item.clone());
            }
        }
        return List.copyOf(copy);
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException ex) {
            // SHA-256 is a required algorithm on every Java platform, so this is wrapped as an
            // unchecked error instead of a checked one.
            throw new IllegalStateException("SHA-256 is unavailable.", ex);
        }
    }
}
