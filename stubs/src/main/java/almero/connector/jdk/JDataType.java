package almero.connector.jdk;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the host SDK: the data types of fields.
 */
public enum JDataType {
    Boolean, Double, Float, Integer, Long, String, Map, Binary, Null, Struct, Unknown;

    /**
     * The numbers, narrowest first.
     */
    private static final List<JDataType> NUMBERS = List.of(Integer, Long, Float, Double);

    /**
     * The type that holds all the given ones: the type itself when they are all alike, the widest
     * when they are all numbers, Unknown otherwise.
     */
    public static JDataType moreGenericType(List<JDataType> types) {
        if (types.isEmpty()) {
            return Unknown;
        }
        if (types.stream().allMatch(types.get(0)::equals)) {
            return types.get(0);
        }
        if (NUMBERS.containsAll(types)) {
            return types.stream().max(Comparator.comparing(NUMBERS::indexOf)).orElse(Unknown);
        }
        return Unknown;
    }
}
