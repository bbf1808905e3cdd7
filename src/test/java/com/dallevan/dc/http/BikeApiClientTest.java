package com.dallevan.dc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.dallevan.dc.base.net.HttpClientFactory;
import com.dallevan.dc.bus.EventRelayHost;
import com.dallevan.dc.http.rdata.ErrorData;
import com.dallevan.dc.http.rdata.RData;
import com.dallevan.dc.http.rdata.RGetBalance;
import com.dallevan.dc.http.rdata.RetData;
import com.dallevan.dc.util.AppConfig;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reply path of BikeApiClient through ApiService and the bus, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BikeApiClientTest {

    private HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/publicbike/APPController.do", exchange -> {
            String body = read(exchange.getRequestBody());
            bodies.add(body);
            String reply = body.contains("GetBalance")
                    ? "{\"result\":0,\"info\":{\"balance\":\"12.50\",\"foregift\":\"199\"}}"
                    : "{\"result\":-18}";
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Bus bus = new Bus();
        bus.register(this);
        api = new ApiService(bus, HttpClientFactory.create(RuntimeEnvironment.getApplication()), new Gson());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    @Subscribe
    public void onResult(EventRelayHost.Box<?> box) {
        results.add(box.value);
    }

    @Test
    public void typedReplyArrivesAsItsClassWithTheViewId() throws Exception {
        api.getBalance(7);
        RGetBalance balance = (RGetBalance) awaitResult();
        assertEquals(7, balance.getViewId());
        assertEquals("12.50", balance.getInfo().getBalance());
        assertTrue(bodies.get(0).contains("\"method\":\"GetBalance\""));
    }

    @Test
    public void rawReplyCarriesResultAndRequestCode() throws Exception {
        api.sendCode(3, "13800000001");
        RetData data = (RetData) awaitResult();
        assertEquals(-18, data.getResult());
        assertEquals(101, data.getReqCode());
        assertEquals(3, data.getViewId());
        assertTrue(bodies.get(0).contains("\"phone\":\"13800000001\""));
    }

    @Test
    public void transportErrorBecomesErrorData() throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        api.logout(5);
        ErrorData error = (ErrorData) awaitResult();
        assertEquals(104, error.getReqCode());
        assertEquals(5, error.getViewId());
        assertTrue(error.getInfo() != null && !error.getInfo().isEmpty());
    }

    private RData awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return (RData) results.get(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
