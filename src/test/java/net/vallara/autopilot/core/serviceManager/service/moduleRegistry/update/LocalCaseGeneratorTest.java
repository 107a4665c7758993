/*
 * Runs LocalCaseGenerator over a config with one local_life_time topic and two local test sets for
 * it, after the topics are loaded into CaseStateStore. It expects the generator to skip the set
 * whose platform condition lists only ios and to choose set_all, which has no conditions. The
 * topic then answers all, and its case id becomes the name of the chosen set.
 */
package net.vallara.autopilot.core.serviceManager.service.moduleRegistry.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.vallara.autopilot.core.CoreManager;
import net.vallara.autopilot.core.StoreImpl;
import net.vallara.autopilot.core.serviceManager.components.services.cases.CaseStateStore;
import net.vallara.autopilot.core.serviceManager.components.services.topic.TopicService;
import net.vallara.autopilot.core.serviceManager.service.builtin.device.DeviceInfoService;
import net.vallara.autopilot.core.serviceManager.service.internal.config.ConfigStore;
import net.vallara.autopilot.core.serviceManager.service.internal.data.DataService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.policy.CasePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalCaseGeneratorTest {

    /**
     * set_cn is listed first and needs platform ios; set_all has no conditions; the base case
     * alone would give style base.
     */
    private static final String CONFIG = "{\"topics\":{\"topic-local\":{\"topic_type\":\"local_life_time\",\"case_id\":\"base\","
            + "\"variations\":{\"style\":{\"type\":\"string\",\"value\":\"base\"}}}},"
            + "\"local_testsets\":{\"topic-local\":{"
            + "\"set_cn\":{\"conditions\":{\"platform\":[\"ios\"]},\"variations\":{\"style\":{\"type\":\"string\",\"value\":\"cn\"}}},"
            + "\"set_all\":{\"variations\":{\"style\":{\"type\":\"string\",\"value\":\"all\"}}}}}}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void acceptedLocalCaseAnswersTheTopic() {
        CoreManager coreManager = new CoreManager(app);
        JsonObject config = JsonParser.parseString(CONFIG).getAsJsonObject();
        CaseStateStore caseStateStore = coreManager.getService(CaseStateStore.class);
        // The same CaseStateStore instance is passed to the generator below, so it sees the topics
        // loaded here.
        caseStateStore.update(config.getAsJsonObject("topics"));

        new LocalCaseGenerator(app, coreManager.getService(DeviceInfoService.class), coreManager.getModule(ConfigStore.class),
                coreManager.getModule(TopicService.class), caseStateStore, coreManager.getModule(DataService.class),
                config, new CasePolicy(app)).generateLocalCases();

        // the platform is android, so the first set does not fit and the second one is chosen
        assertEquals("all", new StoreImpl(app, coreManager, "topic-local").getString("style", "default"));
        // The chosen set's name, set_all, is expected to become the topic's case id in place of
        // the base case id.
        assertEquals("set_all", coreManager.getModule(TopicService.class).getCase("topic-local").getCaseId());
    }
}
