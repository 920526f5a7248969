package com.mellador.unionsdk;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * What the tests share: the game's sample config.
 */
final class TestSupport {
    static String sdkConfig() throws Exception {
        try (InputStream in = TestSupport.class.getResourceAsStream("/example/sdk-config.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
