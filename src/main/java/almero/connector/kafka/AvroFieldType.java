/*
 * Maps a single non-composite Avro schema to the connector's JDataType so that leaf fields can be
 * classified; record, array and union schemas are rejected with IllegalArgumentException, so
 * callers must unwrap them first.
 */
package almero.connector.kafka;

import org.apache.avro.Schema;

import almero.connector.jdk.JDataType;

public class AvroFieldType {

  public static JDataType scalarDataType(Schema schema) {
    switch (schema.getType()) {
      case BOOLEAN:
        return JDataType.Boolean;
      case DOUBLE:
        return JDataType.Double;
      case FLOAT:
        return JDataType.Float;
      case INT:
        return JDataType.Integer;
      case LONG:
        return JDataType.Long;
      // ENUM and FIXED fall through to String, so enum symbols and fixed-size values are reported
      // as text.
      case STRING:
      case ENUM:
      case FIXED:
        return JDataType.String;
      case MAP:
        return JDataType.Map;
      case BYTES:
        return JDataType.Binary;
      case NULL:
        return JDataType.Null;
      // Each composite type is refused rather than mapped.
      case RECORD:
        throw new IllegalArgumentException(
            "Using AvroSchemaExtractor::scalarDataType for a record schema is forbidden.");
      case ARRAY:
        throw new IllegalArgumentException(
            "Using AvroSchemaExtractor::scalarDataType for a array schema is forbidden.");
      case UNION:
        throw new IllegalArgumentException(
            "Using AvroSchemaExtractor::scalarDataType for a union schema is forbidden.");
      default:
        return JDataType.Unknown;
    }
  }

}
