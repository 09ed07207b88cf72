/*
 * Stand-in for the vendor's native P2P SDK (CloudEyeAPI) that talks to cameras. It plays cameras on
 * this machine: what they are and what they answer is data its caller puts in the public maps below.
 * A search reports each camera of mSearchInfo to the context's SearchDevCallBack; a send decodes the
 * request, gives it a sequence number and queues the answer put in for it, which GetResponse hands out
 * after a round trip.
 */
package com.p2p.cloudclientsdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudEyeAPI {

    /** Search info per camera UID: JSON with the keys of com.ml.saxxon.model.IP4Dev. */
    public static final Map<String, String> mSearchInfo = new ConcurrentHashMap<String, String>();
    /** The cameras' answers to TranControl and TranControlv2, per Header.Cmd of the request. */
    public static final Map<Integer, String> mCmdAnswers = new ConcurrentHashMap<Integer, String>();
    /** The cameras' answers to TranControlv4, per UrlData of the request. */
    public static final Map<String, String> mUrlAnswers = new ConcurrentHashMap<String, String>();

    private static final BlockingQueue<String> sResponses = new LinkedBlockingQueue<String>();
    /** Replies come back after a network round trip, never before the send has returned. */
    private static final long ROUND_TRIP_MS = 100;
    private static final ScheduledExecutorService sNetwork = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CloudEyeAPI-network");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger sSeqNo = new AtomicInteger();
    private static volatile Thread sSearchThread;
    private static volatile String sLastError = "";

    public static synchronized void StartSearch(int port, final Object ctx) {
        StopSearch();
        sSearchThread = new Thread("CloudEyeAPI-search-" + port) {
            @Override
            public void run() {
                Set<String> reported = new HashSet<String>();
                try {
                    Method callback = ctx.getClass().getMethod("SearchDevCallBack",
                            byte[].class, byte[].class, int.class, Object.class);
                    while (!isInterrupted()) {
                        for (Map.Entry<String, String> camera : mSearchInfo.entrySet()) {
                            if (reported.add(camera.getKey())) {
                                byte[] buf = camera.getValue().getBytes(StandardCharsets.UTF_8);
                                callback.invoke(ctx, camera.getKey().getBytes(StandardCharsets.UTF_8), buf, buf.length, ctx);
                            }
                        }
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    // StopSearch
                } catch (Exception e) {
                    sLastError = "search: " + e;
                }
            }
        };
        sSearchThread.start();
    }

    public static synchronized void StopSearch() {
        if (sSearchThread != null) {
            sSearchThread.interrupt();
            sSearchThread = null;
        }
    }

    public static int TranControl(long userId, String request, int[] seqno) {
        return send(userId, request, seqno, 40979);
    }

    public static int TranControlv2(long userId, String request, int[] seqno) {
        return send(userId, request, seqno, 40983);
    }

    public static int TranControlv4(long userId, String request, int[] seqno) {
        return send(userId, request, seqno, 40985);
    }

    /** The next queued reply, or null when none comes within timeoutMs. */
    public static String GetResponse(int timeoutMs) {
        try {
            return sResponses.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static String GetLastError() {
        return sLastError;
    }

    private static int send(long userId, String request, int[] seqno, int cmd) {
        if (userId == 0) {
            sLastError = "user id 0: the camera is not logged in";
            return 0;
        }
        String answer;
        try {
            JsonObject param = JsonParser.parseString(request).getAsJsonObject();
            if (cmd == 40985) {
                answer = mUrlAnswers.get(param.get("UrlData").getAsString());
            } else {
                String body = new String(Base64.getDecoder().decode(param.get("BinaryData").getAsString()), StandardCharsets.UTF_8);
                int requestCmd = JsonParser.parseString(body).getAsJsonObject()
                        .getAsJsonObject("Header").get("Cmd").getAsInt();
                answer = mCmdAnswers.get(requestCmd);
            }
        } catch (RuntimeException e) {
            sLastError = "unreadable request: " + e.getMessage();
            return 0;
        }
        seqno[0] = sSeqNo.incrementAndGet();

        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("SeqNo", seqno[0]);
        header.put("Result", answer == null ? 1 : 0);
        header.put("Cmd", cmd);
        String data = "";
        if (answer != null) {
            data = cmd == 40985 ? answer : Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> param = new LinkedHashMap<String, Object>();
        param.put("DataSize", data.length());
        param.put("BinaryData", data);
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("Header", header);
        response.put("Param", param);
        String reply = new Gson().toJson(response);
        sNetwork.schedule(() -> sResponses.add(reply), ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
        return 1;
    }
}
