/*
 * Infers a topic's Avro field layout by reading a bounded sample of its most recent messages with
 * one Kafka consumer. extractTopic assigns the topic's partitions, asks sampleStatus to split the
 * sample size across them, seeks each partition to the start of its slice, then polls until every
 * slice is read or the listening deadline passes. Each record's schema is flattened by
 * AvroSchemaExtractor and merged by full field name into one map. In that map, conflicting types
 * become Unknown, and nullable, multivalued, native-type and description facts accumulate. The
 * consumer's assignment is changed by each extraction and cleared once it succeeds.
 */
package almero.connector.kafka;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.SerializationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.JDataType;
import almero.connector.jdk.PropertyValueMap;

public class ConsumerKafkaConnector extends KafkaConnector {

  private static final SimpleLogger log = SimpleLogger.of(ConsumerKafkaConnector.class);

  /**
   * KafkaConsumer is not thread-safe, and extractTopic reassigns and seeks it, so calls on one
   * instance must not overlap.
   */
  @NotNull private final KafkaConsumer<byte[], GenericRecord> consumer;

  public ConsumerKafkaConnector(
      @NotNull String connectionCode,
      KafkaConsumer<byte[], GenericRecord> consumer,
      @NotNull KafkaConfig kafkaConfig) {
    super(connectionCode, kafkaConfig);
    this.consumer = Objects.requireNonNull(consumer, "missing consumer");
  }

  @NotNull
  @Override
  public List<String> getTopics(TracingContext ctx) {
    log.entry("kafka_consumer_topics").context(ctx).info();
    try {
      // A null map or any failure is logged and becomes an empty list, so callers never see an
      // exception here.
      final Map<String, List<PartitionInfo>> partitions = consumer.listTopics();
      if (partitions == null) {
        throw new IllegalStateException("Empty topic list");
      }
      return List.copyOf(partitions.keySet());
    } catch (Exception e) {
      log.entry("kafka_consumer_topics_failed").context(ctx).error(e);
      return List.of();
    }
  }

  @Nullable
  @Override
  public Topic extractTopic(TracingContext ctx, KafkaTopicPath itemRef) {

    log.entry("kafka_consumer_extract_topic").context(ctx).with("item_ref", itemRef).debug();

    final String topicName = itemRef.getTopicName();
    try {
      final Map<String, TopicField> topicFields = new HashMap<>();

      final List<PartitionInfo> partitionInfosForTopic = consumer.partitionsFor(topicName);
      // This exception is caught by the generic handler below, so a topic without partition info
      // yields null.
      if (partitionInfosForTopic == null) {
        throw log.entry("kafka_missing_partition_infos")
            .context(ctx)
            .with("topic", topicName)
            .exception(RuntimeException::new);
      }

      final List<TopicPartition> partitions =
          partitionInfosForTopic
              .stream()
              .map(partitionInfo -> new TopicPartition(partitionInfo.topic(),
                  partitionInfo.partition()))
              .collect(Collectors.toList());

      // Manual assignment, not group subscription, so the seek positions set below are honoured.
      consumer.assign(partitions);

      final SampleStatus sampleStatus = sampleStatus(
          ctx,
          topicName,
          partitions,
          getSampleSize(),
          getMaxListeningDuration());

      // Slots are null for partition numbers that are absent or lack known offsets, so only real
      // slices are seeked.
      for (PartitionRange partitionRange : sampleStatus.getPartitionRanges()) {
        if (partitionRange != null) {
          consumer.seek(partitionRange.partition, partitionRange.begin);
        }
      }

      log.entry("kafka_start_listening").context(ctx).with("topic", topicName).info();

      // Without this call timeoutTime stays null and isAlive returns false at once, so no message
      // would be read; starting after the seeks keeps setup time out of the listening window.
      sampleStatus.start();

      while (sampleStatus.isAlive()) {
        // The short poll timeout lets the deadline and completion checks in isAlive run regularly.
        final ConsumerRecords<byte[], GenericRecord> records = consumer.poll(Duration.ofMillis(100));
        for (ConsumerRecord<byte[], GenericRecord> rawRecord : records) {
          // Records beyond a partition's slice are counted but skipped; with a slice of 5, the 6th
          // record from that partition is ignored.
          if (!sampleStatus.sampleOne(rawRecord.partition())) {
            continue;
          }
          final GenericRecord recordValue = rawRecord.value();
          if (recordValue == null) {
            continue;
          }
          final org.apache.avro.Schema recordSchema = recordValue.getSchema();
          if (recordSchema == null) {
            continue;
          }

          // Positions restart at 1 for each record, and mergeField keeps an existing field's
          // position, so a field's pos comes from the first record that introduced it.
          int recordFieldPos = 0;
          for (TopicField recordField : AvroSchemaExtractor.extractFields(recordSchema)) {
            recordFieldPos++;
            recordField.setPos(recordFieldPos);
            mergeField(topicFields, recordField);
          }
        }
      }

      log.entry("kafka_stop_listening")
          .context(ctx)
          .with("topic", topicName)
          .with("actual_sample_size", sampleStatus.getActualSampleSize())
          .info();

      // Empty assignment releases the topic's partitions before the consumer is reused.
      consumer.assign(new ArrayList<>());

      // Fields are ordered by first-seen position; ties between fields from different records
      // follow HashMap iteration order.
      final List<TopicField> fields =
          topicFields.values().stream().sorted(Comparator.comparing(TopicField::getPos))
              .collect(Collectors.toList());
      final Schema schema = ImmutableSchema.builder().type("AVRO").fields(fields).build();
      return ImmutableTopic.builder().reference(itemRef).schemaValue(schema).build();

    } catch (SerializationException e) {
      // A value that cannot be deserialized is treated as non-Avro content, and the topic is still
      // returned with an "Unknown" schema and no fields.
      log.entry("kafka_extract_item_not_avro").context(ctx).with("topic", topicName).debug();

      return ImmutableTopic.builder()
          .reference(itemRef)
          .description("")
          .schemaValue(ImmutableSchema.builder().type("Unknown").fields(List.of()).build())
          .build();

    } catch (Exception e) {
      // Any other failure is logged and reported as null instead of a topic.
      log.entry("kafka_consumer_extract_topic_failed")
          .context(ctx)
          .with("topic", topicName)
          .error(e);

      return null;
    }
  }

  @NotNull
  @Override
  protected PropertyValueMap getTechnicalMetaData(Topic topic) {
    return PropertyValueMap.create()
        .put(KafkaMetadata.TOPIC_FORMAT, topic.getSchemaValueType());
  }

  /**
   * Splits sampleSize over partitions, smallest first, so small partitions are read whole and the
   * leftover goes to larger ones; e.g. size 100 over lengths 10, 50, 200 gives min(33,10)=10, then
   * min(90/2,50)=45, then min(45,200)=45.
   */
  private SampleStatus sampleStatus(
      TracingContext ctx,
      String topicName,
      List<TopicPartition> partitions,
      long sampleSize,
      Duration maxListeningDuration) {

    // The ranges array is indexed directly by partition number, so it needs max+1 slots; an empty
    // list gives 0 and one slot.
    final int partitionMax = partitions
        .stream()
        .mapToInt(TopicPartition::partition)
        .max()
        .orElse(0);

    // Begin is the earliest retained offset and end the offset after the last message, so end
    // minus begin is the slice span.
    final Map<TopicPartition, Long> beginOffsetMap = consumer.beginningOffsets(partitions);
    final Map<TopicPartition, Long> endOffsetMap = consumer.endOffsets(partitions);

    final List<PartitionRange> actualOffsetList = new ArrayList<>(partitions.size());
    for (TopicPartition partition : partitions) {
      Long beginOffset = beginOffsetMap.get(partition);
      Long endOffset = endOffsetMap.get(partition);
      // Partitions missing from either offset map are left out, and their array slot stays null.
      if (beginOffset != null && endOffset != null) {
        actualOffsetList.add(new PartitionRange(partition, beginOffset, endOffset));
      }
    }

    // order the partition offsets from the smaller to the bigger.
    actualOffsetList.sort(Comparator.comparing(PartitionRange::length));

    // for each partition, we sample as much as we can of the remaining sample size.
    // note that the smaller partition will be entirely sampled, and the bigger will be cut off.
    long remainingSampleSize = sampleSize;
    // With no usable partitions the loop never runs, so this count never reaches a division as
    // zero.
    long remainingPartitions = actualOffsetList.size();
    final PartitionRange[] sampleRanges = new PartitionRange[partitionMax + 1];

    for (PartitionRange partitionOffset : actualOffsetList) {
      // Integer division leaves remainders for later partitions; 10 over three large partitions
      // gives 3, then 7/2=3, then 4.
      final long partitionSampleSize = Math.min(
          // evenly distribute remaining sample size to all the remaining partitions.
          remainingSampleSize / remainingPartitions,
          // but never more than the partition contains.
          partitionOffset.length());

      // Moving begin to end minus the share keeps only the newest messages; the share never
      // exceeds the length, so begin never drops below the original.
      sampleRanges[partitionOffset.getPartition().partition()] = partitionOffset
          // keep only the last messages of the partition.
          .withBegin(partitionOffset.getEnd() - partitionSampleSize);

      remainingSampleSize -= partitionSampleSize;
      remainingPartitions--;
    }

    // This is the total actually scheduled; e.g. 100 requested over partitions of 10 and 20
    // schedules 30, leaves 70, and logs 30 as topic_size.
    final long wantedSampleSize = sampleSize - remainingSampleSize;
    if (remainingSampleSize > 0) {
      log.entry("kafka_topic_sample_smaller_than_requested")
          .context(ctx)
          .with("topic", topicName)
          .with("sample_size", sampleSize)
          .with("topic_size", wantedSampleSize)
          .info();
    }

    return new SampleStatus(sampleRanges, maxListeningDuration);
  }

  /**
   * Keys are dotted full paths, so equal leaf names at different nesting stay separate; the first
   * record's TopicField object is stored and then mutated by later merges.
   */
  private void mergeField(Map<String, TopicField> topicFields, TopicField recordField) {
    if (topicFields.containsKey(recordField.getName())) {
      final TopicField topicField = topicFields.get(recordField.getName());
      mergeFieldType(recordField, topicField);
      mergeFieldNativeType(recordField, topicField);
      mergeFieldNullable(recordField, topicField);
      mergeFieldMultivalued(recordField, topicField);
      mergeFieldDescription(recordField, topicField);
    } else {
      topicFields.put(recordField.getName(), recordField);
    }
  }

  /**
   * A distinct description is appended once with " - "; descriptions "a", "b", "a" merge to "a -
   * b", and an empty stored description is simply replaced.
   */
  private void mergeFieldDescription(TopicField recordField, TopicField topicField) {
    final String topicFieldDescription = topicField.getDescription();
    final String recordFieldDescription = recordField.getDescription();
    if (topicFieldDescription == null || topicFieldDescription.isEmpty()) {
      topicField.setDescription(recordFieldDescription);
    } else if (recordFieldDescription != null && !recordFieldDescription.isEmpty()) {
      if (!Arrays.asList(topicFieldDescription.split(" - ")).contains(recordFieldDescription)) {
        topicField.setDescription(topicFieldDescription + " - " + recordFieldDescription);
      }

    }
  }

  /**
   * Once set, the flag never reverts to false.
   */
  private void mergeFieldMultivalued(TopicField recordField, TopicField topicField) {
    // if multivalued in any record, mark as multivalued
    final boolean topicFieldIsMultivalued = topicField.isMultivalued();
    final boolean recordFieldIsMultivalued = recordField.isMultivalued();
    if (!topicFieldIsMultivalued && recordFieldIsMultivalued) {
      topicField.setMultivalued(true);
    }
  }

  /**
   * Once set, the flag never reverts to false.
   */
  private void mergeFieldNullable(TopicField recordField, TopicField topicField) {
    // if nullable in any record, mark as nullable
    final boolean topicFieldIsNullable = topicField.isNullable();
    final boolean recordFieldIsNullable = recordField.isNullable();
    if (!topicFieldIsNullable && recordFieldIsNullable) {
      topicField.setNullable(true);
    }
  }

  private void mergeFieldNativeType(TopicField recordField, TopicField topicField) {
    // accumulate the distinct native types seen for this field
    final String topicFieldNativeType = topicField.getNativeType();
    final String recordFieldNativeType = recordField.getNativeType();
    // Membership is tested on the " or "-joined list; native types "int", "string", "int" merge to
    // "int or string".
    if (!Arrays.asList(topicFieldNativeType.split(" or ")).contains(recordFieldNativeType)) {
      topicField.setNativeType(topicFieldNativeType + " or " + recordFieldNativeType);
    }
  }

  /**
   * Unknown is absorbing: Integer then Long turns the field Unknown, and a later Integer leaves it
   * Unknown.
   */
  private void mergeFieldType(TopicField recordField, TopicField topicField) {
    final JDataType topicFieldType = topicField.getType();

    if (JDataType.Unknown.equals(topicFieldType)) {
      return;
    }

    final JDataType recordFieldType = recordField.getType();

    if (!topicFieldType.equals(recordFieldType)) {
      topicField.setType(JDataType.Unknown);
    }
  }

  /**
   * Closing the shared consumer leaves this connector unable to list or sample topics.
   */
  public void close() {
    consumer.close();
  }

  /** Offset range of a partition to be sampled. */
  private static final class PartitionRange {

    final TopicPartition partition;
    private final long begin;
    private final long end;

    /**
     * Rejecting begin > end keeps length() non-negative, which the sampling split and the
     * completion checks rely on.
     */
    PartitionRange(TopicPartition partition, long begin, long endOffset) {
      if (begin > endOffset) {
        throw new IllegalArgumentException("beginOffset > endOffset");
      }
      this.partition = partition;
      this.begin = begin;
      this.end = endOffset;
    }

    public TopicPartition getPartition() {
      return partition;
    }

    public long getEnd() {
      return end;
    }

    public long length() {
      return end - begin;
    }

    /**
     * The same instance is returned when begin is unchanged; a begin past end throws through the
     * constructor.
     */
    public PartitionRange withBegin(long beginOffset) {
      return beginOffset != this.begin
          ? new PartitionRange(this.partition, beginOffset, this.end)
          : this;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      final PartitionRange that = (PartitionRange) o;
      return begin == that.begin && end == that.end && Objects.equals(partition, that.partition);
    }

    @Override
    public int hashCode() {
      return Objects.hash(partition, begin, end);
    }

    @Override
    public String toString() {
      return String.format("%s [%d, %d]", partition, begin, end);
    }
  }

  /**
   * Tracks, per partition number, how many records were seen against each slice length, plus a
   * deadline set by start.
   */
  private static final class SampleStatus {

    private final PartitionRange[] partitionRanges;
    private final long[] counts;
    private final Duration maxListeningDuration;
    private Instant timeoutTime;

    SampleStatus(PartitionRange[] partitionRanges, Duration maxListeningDuration) {
      // Copying keeps later changes to the caller's array from affecting the counts.
      this.partitionRanges = Arrays.copyOf(partitionRanges, partitionRanges.length);
      this.counts = new long[partitionRanges.length];
      Arrays.fill(counts, 0L);
      this.maxListeningDuration = maxListeningDuration;
    }

    public PartitionRange[] getPartitionRanges() {
      return Arrays.copyOf(this.partitionRanges, this.partitionRanges.length);
    }

    /** This has to be called just before starting the iteration with the consumer. */
    public void start() {
      timeoutTime = Instant.now().plus(maxListeningDuration);
    }

    /**
     * The count is incremented before the comparison, so a slice of length 2 answers true, true,
     * then false.
     */
    public boolean sampleOne(int partition) {
      return ++counts[partition] <= partitionRanges[partition].length();
    }

    /**
     * Counts include the records skipped after a slice was full, so this can exceed the scheduled
     * total.
     */
    public long getActualSampleSize() {
      return Arrays.stream(counts).sum();
    }

    /**
     * Sampling stops at the deadline, or once every partition has reached its slice length;
     * zero-length slices count as already done.
     */
    public boolean isAlive() {
      final Instant now = Instant.now();
      if (timeoutTime == null || now.isAfter(timeoutTime)) {
        log.entry("kafka_sample_timeout")
            .with("maxListeningDuration", maxListeningDuration)
            .with("timeoutTime", timeoutTime)
            .with("now", now)
            .debug();
        return false;
      }
      for (int i = 0, n = partitionRanges.length; i < n; i++) {
        if (counts[i] < partitionRanges[i].length()) {
          return true;
        }
      }
      return false;
    }
  }

}
