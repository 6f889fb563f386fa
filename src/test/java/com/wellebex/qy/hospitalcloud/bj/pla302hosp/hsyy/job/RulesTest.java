package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.medutilities.JsonUtils;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the maker-library replacements where a fault could hide behind a working screen. */
public class RulesTest extends AppTestBase {
	@Test
	public void jsonUtilsAnswersNullZeroFalseForMissingKeysAndOtherTypes() throws Exception {
		JSONObject o = new JSONObject("{\"text\":\"abc\",\"n\":7,\"list\":[1],\"obj\":{},\"nul\":null}");
		assertNull(JsonUtils.getStr(o, "none"));
		assertNull(JsonUtils.getStr(o, "nul"));
		assertNull(JsonUtils.getStr(null, "text"));
		assertEquals("7", JsonUtils.getStr(o, "n"));
		assertEquals(0, JsonUtils.getInt(o, "none"));
		assertEquals(0, JsonUtils.getInt(o, "text"));
		assertEquals(7, JsonUtils.getInt(o, "n"));
		assertFalse(JsonUtils.getBoolean(o, "text", false));
		assertTrue(JsonUtils.getBoolean(o, "none", true));
		assertNull(JsonUtils.getJson(o, "list"));
		assertNull(JsonUtils.getJsonArray(o, "obj"));
		assertNull(JsonUtils.getJson(o.getJSONArray("list"), 0));
		assertNull(JsonUtils.getJsonArray(null, "list"));
	}

	@Test
	public void articleListReadsTheServersNewsReply() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/302/req/3074").openStream()) {
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<String> rows = new ArrayList<>();
			for (MediaArticleListData d : MediaArticleListData.parseMediaArticleListData(reply)) {
				assertNotNull(d.getTitle());
				assertTrue(d.getImageUrl().startsWith("http://127.0.0.1:" + PORT + "/files/"));
				assertTrue(d.getCreatedTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
				rows.add(d.getID());
			}
			assertEquals(Arrays.asList("102", "101", "103"), rows);
			assertEquals("2024-05-20 09:00:00", MediaArticleListData.parseMediaArticleListData(reply).get(0).getCreatedTime());
		}
		assertTrue(MediaArticleListData.parseMediaArticleListData(new JSONObject("{\"result\":false}")).isEmpty());
	}

	@Test
	public void secondTapWithinHalfASecondIsDropped() {
		tick(500);
		assertFalse(ToolUtils.isFastDoubleClick());
		assertTrue(ToolUtils.isFastDoubleClick());
		tick(499);
		assertTrue(ToolUtils.isFastDoubleClick());
		tick(1);
		assertFalse(ToolUtils.isFastDoubleClick());
	}

	private static void tick(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
