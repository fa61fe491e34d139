package com.lanvelor.completionist_jar_1_21_1;

import example.Example;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Starts the mod once per JVM as the example does, and runs each test on a fresh server stopped afterwards. */
abstract class ServerTest {
    protected static Example.Game game;
    protected MinecraftServer server;

    @BeforeAll
    static void bootMod() throws Exception {
        game = Example.boot(Example.MODID, "ftbquests", "jade");
    }

    @BeforeEach
    void startServer() {
        server = Example.startServer();
    }

    @AfterEach
    void stopServer() {
        server.stopServer();
    }
}
