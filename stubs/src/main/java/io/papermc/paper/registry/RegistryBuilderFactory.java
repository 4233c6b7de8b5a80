// Stand-in for Paper's registry API: hands out the one builder a value is created from.
package io.papermc.paper.registry;

public interface RegistryBuilderFactory<T, B extends RegistryBuilder<T>> {

    /** A builder with nothing set; a second call throws IllegalStateException. */
    B empty();
}
