package com.chinamobile.ots.videotest;

import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.example.PageHost;
import com.chinamobile.ots.videotest.network.AppState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs tasks through the door with PageHost playing the pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected PageHost host;
	protected File dir;

	@Before
	public void newHost() {
		dir = folder.getRoot();
		AppState.stopType = 0;
		host = new PageHost(dir);
	}

	@After
	public void teardown() {
		host.door.teardown4test();
	}

	/** A task JSON for these URLs: one quick round; keys and values given override the defaults. */
	protected static String task(String urls, Object... overrides) throws Exception {
		JSONObject para = new JSONObject().put("linkname", urls).put("addrtype", "0").put("runtime", 1)
				.put("testtime", 3).put("statustimeout", 5).put("taskinterval", 0).put("webviewtype", "4")
				.put("maxflu", "0").put("outputurltype", "2").put("minvideolen", "0")
				.put("isdirectservicetest", "1").put("maxurlnumber", "5").put("channelpagetimeout", "30")
				.put("urllisttype", "1");
		for (int i = 0; i < overrides.length; i += 2) {
			para.put((String) overrides[i], overrides[i + 1]);
		}
		return new JSONObject().put("taskitempara", para).toString();
	}

	/** setup4test, executeTest and the pages, until the door says the test has finished. */
	protected void run(String taskJson) throws Exception {
		assertTrue("success".equals(host.setup(taskJson)));
		host.execute();
		assertTrue("the test did not finish", host.runToEnd(60000));
	}

	protected void write(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Field i of the last section KPI: 3 the delays or failure codes, 1 the URL, 8 the status. */
	protected String section(int i) {
		return host.sections.get(host.sections.size() - 1).split("\\$")[i];
	}
}
