// Stand-in for Bukkit's services manager: one provider per service.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) { providers.put(service, provider); }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // With none registered, this wraps null; Bukkit returns null.
        return new RegisteredServiceProvider<>(service.cast(providers.get(service)));
    }
}
