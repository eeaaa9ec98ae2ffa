/*
 * Checks that a config item yields its default until a system property under its key is set, then
 * reads that property on the next get.
 */
package kd.bos.fileservice.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FileServiceConfigTest {

	@Test
	void readsTheDefaultThenASystemPropertyOnTheNextGet() {
		FileServiceConfig.ConfigItem<Long> item = FileServiceConfig.PREVIEW_SIZE_LIMIT_MAX;
		assertEquals(104857600L, item.getLong());
		System.setProperty(item.getKey(), "5");
		try {
			assertEquals(5L, item.getLong());
		} finally {
			// Clearing keeps other tests seeing the default.
			System.clearProperty(item.getKey());
		}
	}
}
