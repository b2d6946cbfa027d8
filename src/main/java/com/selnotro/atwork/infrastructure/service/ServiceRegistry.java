package com.selnotro.atwork.infrastructure.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for the internal service management
 */
public class ServiceRegistry {
    private static Map<Class<? extends Service>, Service> services = new HashMap<>();

    /**
     * Returns null for a null or unregistered class. The cast to T is unchecked, so a wrong T
     * fails only at the caller's use.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T getService(Class clazz) {
        if(clazz != null && services.containsKey(clazz)) {

            // Ignore the unchecked cast warnings.
            // The application should have taken care to only register service for the correct class type.
            return (T) services.get(clazz);
        }

        return null;
    }
}
