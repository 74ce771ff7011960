package almero.connector.kafka;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.avro.Schema;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.jdk.JDataType;

public class AvroSchemaExtractor {

  /**
   * Extract a list of fields from an AVRO schema.
   *
   * @param schema the schema to parse.
   * @return the list of fields extracted.
   */
  public static List<TopicField> extractFields(Schema schema) {
    // Top-level fields have no parent, so their names carry no prefix.
    return extractFields(schema, null).collect(Collectors.toList());
  }

  /**
   * Extract fields of a specified schema. Fields extracted from this schema will have their name
   * ‘reverse-prefixed’ if a parent name is provided.
   *
   * @param schema the schema whose content is to be extracted.
   * @param parentName the parent schema/field name to be prefixed.
   * @return the stream of TopicField built from the schema parsing.
   */
  private static Stream<TopicField> extractFields(Schema schema, @Nullable String parentName) {
    final List<Schema.Field> fields = schema.getFields();
    if (fields == null) {
      return Stream.empty();
    }
    // Fields are sorted by their declared position so the output follows the schema's declaration
    // order.
    return fields
        .stream()
        .sorted(Comparator.comparing(Schema.Field::pos))
        .flatMap(f -> extractField(f.schema(), f.name(), parentName, false, false, f.doc()));
  }

  /**
   * Extract a field of a specified schema. The field extracted will have their name ‘reverse-prefixed’
   * if a parent name is provided.
   *
   * @param schema the schema of the field to parse.
   * @param name the name of the field.
   * @param parentName the name of the parent schema/field that will be prefixed to the field name.
   * @param isMultivalued indicates whether the field is multivalued.
   * @param isNullable indicates whether the field is nullable.
   * @param doc indicates the field doc if it exists.
   * @return the stream of TopicField built from the schema parsing.
   */
  private static Stream<TopicField> extractField(
      @NotNull Schema schema,
      @NotNull String name,
      @Nullable String parentName,
      boolean isMultivalued,
      boolean isNullable,
      @Nullable String doc) {
    // Nested names are joined with dots: field "b" inside record "a" becomes "a.b".
    final String fullName = parentName != null ? String.format("%s.%s", parentName, name) : name;
    if (schema.getType() == Schema.Type.RECORD) {
      // A record yields its own Struct entry first, followed by all of its nested fields prefixed
      // with the record's full name.
      return Stream.concat(
          Stream.of(
              new TopicField(fullName, JDataType.Struct, schema.getName(),
                  isNullable, isMultivalued, doc)
          ),
          extractFields(schema, fullName));
    }

    if (schema.getType() == Schema.Type.ARRAY) {
      // An array adds no name segment. It is replaced by its element type and marked multivalued.
      return extractField(schema.getElementType(), name, parentName, true, isNullable, doc);
    }

    if (schema.isUnion()) {
      // special case: union with one single value, i.e. Optional or Embedded array: it is merged.
      final AtomicBoolean subNullable = new AtomicBoolean(false);
      // peek runs for every member because collect is a terminal operation, so subNullable is
      // final once the list exists. The null member is used only to flag nullability and never
      // becomes a field.
      final List<Schema> subTypes =
          schema
              .getTypes()
              .stream()
              .peek(
                  sub -> {
                    if (sub.getType() == Schema.Type.NULL) {
                      subNullable.set(true);
                    }
                  })
              .filter(sub -> sub.getType() != Schema.Type.NULL)
              .collect(Collectors.toList());

      // A union of null and one other type, such as an optional field, takes that type's name and
      // shape directly.
      if (subTypes.size() == 1) {
        return extractField(subTypes.get(0), name, parentName, isMultivalued, subNullable.get(),
            doc);
      }

      // general case union: if the union has multiple type, every type is declared in the schema.
      // the qualified names of each types are prefixed by the union field name,
      // and the super type is the more generic of all sub types.
      final List<List<TopicField>> subTypesFields =
          subTypes
              .stream()
              .map(
                  sub -> extractField(sub, sub.getName(), fullName, false, true, doc)
                      .collect(Collectors.toList()))
              .collect(Collectors.toList());

      // Each sub-list starts with the entry for its member itself, so get(0) is that member's own
      // type.
      final List<JDataType> subJDataTypes =
          subTypesFields
              .stream()
              .map(subTypeFields -> subTypeFields.get(0).getType())
              .collect(Collectors.toList());

      return Stream.concat(
          Stream.of(
              new TopicField(fullName, JDataType.moreGenericType(subJDataTypes), schema.getName(),
                  subNullable.get(), isMultivalued, doc)),
          subTypesFields.stream().flatMap(Collection::stream));
    }

    return Stream.of(
        new TopicField(fullName, AvroFieldType.scalarDataType(schema), schema.getName(),
            isNullable, isMultivalued, doc));
  }
}
