package serial.generated;

import java.util.Set;

/**
 * Provider of property names.
 */
public interface PropertyNamesProvider {
    /**
     * Returns the set of property names.
     */
    Set<String> getPropertyNames();
}
