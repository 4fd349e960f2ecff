package com.shamanland.ad;

import java.util.Objects;

/**
 * One ad unit: the network that serves it, its id there, and the name the app's config reads it
 * under (null for units built outside the config, such as the levels of a mediation string).
 */
public class AdUnit {
    private final String name;
    private final String network;
    private final String id;

    public AdUnit(String network, String id) {
        this(null, network, id);
    }

    public AdUnit(String name, String network, String id) {
        this.name = name;
        this.network = network;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdUnit adUnit = (AdUnit) o;

        return Objects.equals(name, adUnit.name) && Objects.equals(network, adUnit.network) && Objects.equals(id, adUnit.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, network, id);
    }
}
