/*
 * Loads the video script's beans through the application context and checks URL matching against
 * them. A youku address picks the "youku.com" bean, and an address no type matches gives null.
 */
package com.chinamobile.ots.videotest.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.chinamobile.ots.videotest.data.TestJsonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	@Test
	public void theScriptWithTheLongestMatchingTypeWinsAndNoneMatchingGivesNull() {
		List<TestJsonBean> beans = CommonUtils.loadTestBeans(RuntimeEnvironment.getApplication(), "OTSScript_video_v1.0.0.json");
		assertEquals("youku.com", CommonUtils.findBestMatch("http://v.youku.com/v_show/id_1.html", beans).getType());
		assertNull(CommonUtils.findBestMatch("rtsp://localhost:1/live", beans));
	}
}
