// Stands in for the game's server (settings xlapi_url, RedirectUrl, xlrecaptcha_url): a plain HTTP
// server on 127.0.0.1:18080 that answers the purchase order request, records the event logs,
// serves the files of a folder for download and shows the reCAPTCHA page. No accounts, no database.
package com.dalrovel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer
{
    public static final int PORT = 18080;

    /** Sent as age_list with each order: "1" asks the client to show the age picker next time. */
    public volatile String m_kAgeList = "0";
    /** The arguments of every order request (api 9) and event log (api 20), in arrival order. */
    public final List<Map<String, String>> m_kOrders = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> m_kEventLogs = Collections.synchronizedList(new ArrayList<>());

    final File m_kFileDir;
    int m_nOrderCount = 0;
    HttpServer m_kServer;

    /** Files under kFileDir are served at /patch/<name>, the path of the setting RedirectUrl. */
    public GameServer(File kFileDir)
    {
        m_kFileDir = kFileDir;
    }

    /** Binds 127.0.0.1:18080, waiting up to 60 s while another run holds the port. */
    public void start() throws IOException, InterruptedException
    {
        long nDeadline = System.currentTimeMillis() + 60000;
        while (m_kServer == null) {
            try {
                m_kServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > nDeadline)
                    throw e;
                Thread.sleep(200);
            }
        }
        m_kServer.createContext("/api/", this::onApi);
        m_kServer.createContext("/patch/", this::onFile);
        m_kServer.createContext("/recaptcha", this::onRecaptcha);
        m_kServer.start();
    }

    public void stop()
    {
        m_kServer.stop(0);
        m_kServer = null;
    }

    static Map<String, String> parseQuery(String kQuery)
    {
        Map<String, String> kArgs = new HashMap<>();
        if (kQuery != null)
            for (String kPair : kQuery.split("&")) {
                int n = kPair.indexOf('=');
                kArgs.put(URLDecoder.decode(n < 0 ? kPair : kPair.substring(0, n), StandardCharsets.UTF_8),
                        n < 0 ? "" : URLDecoder.decode(kPair.substring(n + 1), StandardCharsets.UTF_8));
            }
        return kArgs;
    }

    static void reply(HttpExchange ex, int nStatus, String kType, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", kType);
        ex.sendResponseHeaders(nStatus, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String json(String... kv)
    {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            String kValue = kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(kValue).append('"');
        }
        return sb.append('}').toString();
    }

    void onApi(HttpExchange ex) throws IOException
    {
        String kApi = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> kArgs = parseQuery(ex.getRequestURI().getRawQuery());
        String kBody;
        int nStatus = 200;
        if (kApi.equals("9")) {
            m_kOrders.add(kArgs);
            kBody = order(kArgs);
        } else if (kApi.equals("20")) {
            m_kEventLogs.add(kArgs);
            kBody = json("status", "1");
        } else {
            nStatus = 404;
            kBody = json("status", "-1", "msg", "unknown api " + kApi);
        }
        reply(ex, nStatus, "application/json", kBody.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The order key joins payment channel, product id and a running number. The quota is what the
     * age group may still spend this month: 5000 under 16, 20000 from 16 to 19, -1 for no limit.
     */
    synchronized String order(Map<String, String> kArgs)
    {
        for (String kName : new String[]{ "productid", "payment" })
            if (kArgs.getOrDefault(kName, "").isEmpty())
                return json("status", "-2", "msg", "missing " + kName);

        String kAge = kArgs.getOrDefault("agegroup", "");
        String kQuota = kAge.equals("1") ? "5000" : kAge.equals("2") ? "20000" : "-1";
        String kOrderKey = kArgs.get("payment") + "-" + kArgs.get("productid") + "-" + (++m_nOrderCount);
        return json("status", "1", "order_key", kOrderKey, "quota", kQuota, "age_list", m_kAgeList);
    }

    /** ?attach=1 adds Content-Disposition with the file's name. */
    void onFile(HttpExchange ex) throws IOException
    {
        String kName = ex.getRequestURI().getPath().substring("/patch/".length());
        File kFile = new File(m_kFileDir, kName);
        if (kName.isEmpty() || kName.contains("..") || !kFile.isFile()) {
            reply(ex, 404, "text/plain", ("file not found: " + kName).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("1".equals(parseQuery(ex.getRequestURI().getRawQuery()).get("attach")))
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + kFile.getName() + "\"");
        reply(ex, 200, "application/octet-stream", Files.readAllBytes(kFile.toPath()));
    }

    /** The check page, showing the query it was opened with. */
    void onRecaptcha(HttpExchange ex) throws IOException
    {
        String kQuery = String.valueOf(ex.getRequestURI().getQuery())
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String kPage = "<html><head><title>reCAPTCHA</title></head><body><h1>reCAPTCHA check</h1><p>"
                + kQuery + "</p></body></html>";
        reply(ex, 200, "text/html; charset=utf-8", kPage.getBytes(StandardCharsets.UTF_8));
    }
}
