package com.mx.talbetia.lord.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

public class JsonHelperTest {

	@Test
	public void replyHasTheShapesCallersCastTo() {
		HashMap<String, Object> reply = JsonHelper.fromJson(
				"{\"code\":1000,\"result\":{\"name\":\"tea\",\"goods\":[{\"id\":\"7\"}]}}",
				new TypeToken<HashMap<String, Object>>() {
				});

		assertEquals(HashMap.class, reply.getClass());
		assertEquals(1000.0, reply.get("code"));
		LinkedHashTreeMap<String, Object> result = (LinkedHashTreeMap<String, Object>) reply.get("result");
		assertEquals("tea", result.get("name"));
		ArrayList<LinkedHashTreeMap<String, String>> goods = (ArrayList<LinkedHashTreeMap<String, String>>) result.get("goods");
		assertTrue(goods.get(0) instanceof LinkedHashTreeMap);
		assertEquals("7", goods.get(0).get("id"));
	}
}
