/*
 * pf4j plugin class that only logs its creation at debug level.
 */
package almero.connector.kafka;

import org.pf4j.Plugin;
import org.pf4j.PluginWrapper;

public class KafkaPlugin extends Plugin {

    public KafkaPlugin(PluginWrapper wrapper) {
        super(wrapper);

        log.debug("Kafka Plugin created.");
    }
}
