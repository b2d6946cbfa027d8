package com.selnotro.atwork.infrastructure.model.advertisement.adapter;

/**
 * Media of an advertisement.
 */
public enum AdvertisementType {

    IMAGE,

    VIDEO;

    /**
     * Takes the name (any case) or the ordinal digits that AdvertisementTypeAdapter writes; any
     * other text gives null.
     */
    public static AdvertisementType fromString(String value) {
        if (value == null) {
            return null;
        }
        for (AdvertisementType type : values()) {
            if (type.name().equalsIgnoreCase(value) || String.valueOf(type.ordinal()).equals(value.trim())) {
                return type;
            }
        }
        return null;
    }
}
