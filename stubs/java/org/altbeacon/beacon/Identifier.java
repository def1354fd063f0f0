// Stand-in for AltBeacon's Identifier (org.altbeacon.beacon), not served: only the members PrireRo calls.
package org.altbeacon.beacon;

import java.util.Locale;
import java.util.UUID;

/**
 * One beacon identifier: a UUID (id1) or a 16-bit number (major/minor), kept as text and compared by value.
 */
public class Identifier {
    private final String value;

    private Identifier(String value) {
        this.value = value;
    }

    /**
     * Parses a UUID ("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), a hex number ("0x0001") or a decimal number ("1").
     */
    public static Identifier parse(String stringValue) {
        if (stringValue == null) {
            throw new NullPointerException("Identifiers cannot be constructed from null pointers");
        }
        String trimmed = stringValue.trim();
        if (trimmed.length() == 36 && trimmed.charAt(8) == '-') {
            return new Identifier(UUID.fromString(trimmed).toString().toLowerCase(Locale.US));
        }
        if (trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
            return new Identifier(String.valueOf(Integer.parseInt(trimmed.substring(2), 16)));
        }
        if (trimmed.matches("[0-9]+")) {
            return new Identifier(String.valueOf(Integer.parseInt(trimmed)));
        }
        throw new IllegalArgumentException("Unable to parse Identifier: " + stringValue);
    }

    public String toUuidString() {
        if (value.indexOf('-') < 0) {
            throw new UnsupportedOperationException("Only UUID identifiers can be converted to a UUID string");
        }
        return value;
    }

    public int toInt() {
        return Integer.parseInt(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && ((Identifier) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
