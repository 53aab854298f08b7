package com.mx.talbetia.lord.net.http;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpURLTest {

	private static final String GIVEN = "http://203.0.113.10/index.php/shop/uapp/index/";

	private String saved;

	@Before
	public void saveSetting() {
		saved = System.clearProperty("shop.server");
	}

	@After
	public void restoreSetting() {
		if (saved == null) {
			System.clearProperty("shop.server");
		} else {
			System.setProperty("shop.server", saved);
		}
	}

	@Test
	public void settingReplacesSchemeAndHostAndKeepsPath() {
		System.setProperty("shop.server", "http://127.0.0.1:8080");

		assertEquals("http://127.0.0.1:8080/index.php/shop/uapp/index/", HttpURL.server(GIVEN));
	}

	@Test
	public void withoutSettingTheGivenAddressStays() {
		assertEquals(GIVEN, HttpURL.server(GIVEN));
	}
}
