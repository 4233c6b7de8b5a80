// Stand-in for Paper's registry API: a builder of a registry value.
package io.papermc.paper.registry;

public interface RegistryBuilder<T> {
}
