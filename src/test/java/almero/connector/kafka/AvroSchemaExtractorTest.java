/*
 * Checks how AvroSchemaExtractor flattens a single Avro record schema that covers each kind the
 * extractor handles: a primitive with a doc, a nested record, an array, unions with and without
 * null, an enum and a map. Each extracted field is turned into one line of name, type, native type
 * and set flags, and the whole list is compared in order. A nested record is followed by its
 * children under dotted names. A union with several branches gets one child per non-null branch,
 * and null in a union makes its fields nullable.
 */
package almero.connector.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;

class AvroSchemaExtractorTest {

    @Test
    void flattensRecordsArraysUnionsEnumsAndMaps() {
        final Schema schema = new Schema.Parser().parse("{\"type\": \"record\", \"name\": \"Event\", \"fields\": ["
                + "{\"name\": \"id\", \"type\": \"long\", \"doc\": \"identifier\"},"
                + "{\"name\": \"user\", \"type\": {\"type\": \"record\", \"name\": \"User\", \"fields\": ["
                + "  {\"name\": \"name\", \"type\": \"string\"}, {\"name\": \"age\", \"type\": [\"null\", \"int\"]}]}},"
                + "{\"name\": \"tags\", \"type\": {\"type\": \"array\", \"items\": \"string\"}},"
                + "{\"name\": \"amount\", \"type\": [\"null\", \"int\", \"double\"]},"
                + "{\"name\": \"mixed\", \"type\": [\"string\", \"boolean\"]},"
                + "{\"name\": \"status\", \"type\": {\"type\": \"enum\", \"name\": \"Status\", \"symbols\": [\"ON\", \"OFF\"]}},"
                + "{\"name\": \"attributes\", \"type\": {\"type\": \"map\", \"values\": \"string\"}}]}");

        // Building one string per field lets a single assertion check names, types, flags and
        // order together. It also shows each nested field right after its parent.
        final List<String> fields = AvroSchemaExtractor.extractFields(schema).stream()
                .map(f -> f.getName() + " " + f.getType() + " " + f.getNativeType()
                        + (f.isNullable() ? " nullable" : "") + (f.isMultivalued() ? " multivalued" : ""))
                .collect(Collectors.toList());

        // The expected list shows how union branches combine: int and double give Double, while
        // string and boolean give Unknown. Branch children are nullable even without a null
        // branch. An array of strings becomes a multivalued String field, and enum and map fields
        // have no children.
        assertEquals(List.of(
                "id Long long",
                "user Struct User",
                "user.name String string",
                "user.age Integer int nullable",
                "tags String string multivalued",
                "amount Double union[null, int, double] nullable",
                "amount.int Integer int nullable",
                "amount.double Double double nullable",
                "mixed Unknown union[string, boolean]",
                "mixed.string String string nullable",
                "mixed.boolean Boolean boolean nullable",
                "status String Status",
                "attributes Map map"), fields);
        // The description comes from the Avro "doc" attribute, which only the first field, id,
        // carries.
        assertEquals("identifier", AvroSchemaExtractor.extractFields(schema).get(0).getDescription());
    }
}
