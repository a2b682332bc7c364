/*
 * Builds both server services with Robolectric and registers each one's binder with the shadow
 * application, so that binding to their intents connects to these same instances. A
 * ChessServerManagerImpl, with a ServerCacheImpl built over it, then binds the default servers.
 * After the main looper is idled, the manager returns these instances by name and by class, the
 * cache reports SERVER_ATTACHED for each, and the manager's listener has the ATTACHED events with
 * FreeChess first. An attach notified while the manager is paused is not relayed.
 */
package com.calvelix.chess.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calvelix.chess.json2.BuiltInChessServer;
import com.calvelix.chess.servers.freechess.FreeChessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both server services bound through ChessServerManagerImpl: each attaches, reaches the server
 * cache, and its events are relayed while the manager is resumed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerBindingTest {

    private <T extends Service> T provide(Application app, Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        // Registers onBind's binder under this intent and component, so a later bindService with
        // an equal intent is answered with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    @Test
    public void bindsBothServersAndRelaysTheirEvents() {
        Application app = RuntimeEnvironment.getApplication();
        FreeChessServer fics = provide(app, FreeChessServer.class);
        BuiltInChessServer builtIn = provide(app, BuiltInChessServer.class);
        ChessServerManagerImpl manager = new ChessServerManagerImpl();
        ServerCacheImpl cache = new ServerCacheImpl(manager);
        // The cache is built over the manager, and its listener below records only SERVER_ATTACHED
        // events, by server name.
        cache.initialize(app, null);
        List<Object> cached = new ArrayList<>();
        cache.addListener((view, action, name, unused) -> {
            if (action == ServerCacheEvent.SERVER_ATTACHED) {
                cached.add(name);
            }
        });
        List<Object> events = new ArrayList<>();
        manager.addEventListener((server, type, arg1, arg2) -> events.add(type + " " + server.getName()));

        manager.bindDefaultServer(app);
        // Robolectric delivers service connections through the main looper, so nothing is attached
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(fics, manager.getServerByName(FreeChessServer.class.getName()));
        assertSame(builtIn, manager.getServerByClass(BuiltInChessServer.class));
        assertEquals(Arrays.asList(FreeChessServer.class.getName(), BuiltInChessServer.class.getName()), cached);
        // The manager names each event's server by getName, which for the FreeChess service is
        // FreeChess.org.
        assertEquals(Arrays.asList("ATTACHED FreeChess.org", "ATTACHED " + builtIn.getName()), events);

        manager.onPause();
        // This notification is sent while the manager is paused and is dropped; the one after
        // onResume becomes the third event.
        fics.notifyAttached();
        manager.onResume();
        builtIn.notifyAttached();
        assertEquals(3, events.size());
        assertEquals("ATTACHED " + builtIn.getName(), events.get(2));
    }
}
