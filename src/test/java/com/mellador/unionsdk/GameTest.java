/*
 * After each test, stops the server a subclass started and clears all refusals so none carries
 * into the next test.
 */
package com.mellador.unionsdk;

import org.junit.After;

import standin.ConfigServer;
import standin.Refusals;

/**
 * A test that starts the game against the config server: stops the server and clears the
 * networks' refusals after it.
 */
abstract class GameTest {
    ConfigServer server;

    @After
    public void stopGame() {
        if (server != null) {
            server.stop();
        }
        Refusals.clear();
    }
}
