package com.obtevan.android.ARNetCommand.TraceRoute;

import com.obtevan.android.ARNetCommand.UCommandStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to a host with the system ping: one echo request per hop with a growing TTL,
 * up to threadSize hops probed at once, until the target answers or MAX_HOPS is reached.
 */
public class Traceroute implements Runnable {
    static final int MAX_HOPS = 30;
    // "From 192.0.2.1 icmp_seq=1 Time to live exceeded" (older pings put a colon after the address)
    private static final Pattern HOP_LINE = Pattern.compile("^From (\\S+?):? .*Time to live exceeded", Pattern.MULTILINE);
    // "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.025 ms"
    private static final Pattern REPLY_LINE = Pattern.compile("bytes from (\\S+?):? .*time[=<]([\\d.]+) ms");

    private final Config config;
    private final TracerouteCallback callback;

    public static class Config {
        private final String targetHost;
        /**
         * Kept at least 1 by setThreadSize: a batch size of 0 would never advance the loop, and a
         * pool of 0 threads cannot be created.
         */
        private int threadSize = 1;

        public Config(String targetHost) {
            this.targetHost = targetHost;
        }

        public Config setThreadSize(int threadSize) {
            this.threadSize = Math.max(1, threadSize);
            return this;
        }
    }

    public Traceroute(Config config, TracerouteCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<TracerouteNodeResult> nodes = new ArrayList<>();
        String targetIp;
        try {
            // getByName(null or "") would answer the loopback address
            if (config.targetHost == null || config.targetHost.isEmpty()) {
                throw new UnknownHostException();
            }
            targetIp = InetAddress.getByName(config.targetHost).getHostAddress();
        } catch (UnknownHostException e) {
            // Nothing was probed, so the result carries the host name as given and an empty hop
            // list.
            finish(new TracerouteResult(config.targetHost, UCommandStatus.CMD_STATUS_ERROR_UNKNOW_HOST, nodes));
            return;
        }

        // Stays FAILED unless at least one hop answers, even when the target is never reached.
        UCommandStatus status = UCommandStatus.CMD_STATUS_FAILED;
        ExecutorService probes = Executors.newFixedThreadPool(config.threadSize);
        try {
            boolean reached = false;
            // With threadSize 4, batches probe TTL 1-4, 5-8, and so on up to 29-30, where the last
            // batch is cut at MAX_HOPS.
            for (int first = 1; first <= MAX_HOPS && !reached; first += config.threadSize) {
                List<Future<TracerouteNodeResult>> batch = new ArrayList<>();
                for (int ttl = first; ttl < first + config.threadSize && ttl <= MAX_HOPS; ttl++) {
                    final int hop = ttl;
                    batch.add(probes.submit(() -> probe(targetIp, hop)));
                }
                // Futures are read in TTL order, so nodes stay ordered and the route ends at the
                // lowest hop that reached the target, even if a higher one finished first.
                for (Future<TracerouteNodeResult> future : batch) {
                    // Blocks until that hop's ping ends; an IOException from probe arrives wrapped
                    // in ExecutionException.
                    TracerouteNodeResult node = future.get();
                    nodes.add(node);
                    if (node.getStatus() == UCommandStatus.CMD_STATUS_SUCCESSFUL) {
                        status = UCommandStatus.CMD_STATUS_SUCCESSFUL;
                    }
                    // Per-hop callbacks run on this thread, in TTL order, before
                    // onTracerouteFinish.
                    if (callback instanceof TracerouteCallback2) {
                        ((TracerouteCallback2) callback).onTracerouteNode(node);
                    }
                    if (node.isFinalRoute()) {
                        // hops probed beyond the target in the same batch are dropped
                        reached = true;
                        break;
                    }
                }
            }
        } catch (ExecutionException e) {
            // ping could not be started or failed to run
            status = UCommandStatus.CMD_STATUS_ERROR;
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the code that called run().
            Thread.currentThread().interrupt();
            status = UCommandStatus.CMD_STATUS_USER_STOP;
        } finally {
            // Interrupts probes still waiting, such as hops past the target; nodes gathered so far
            // are still reported.
            probes.shutdownNow();
        }
        finish(new TracerouteResult(targetIp, status, nodes));
    }

    private void finish(TracerouteResult result) {
        if (callback != null) {
            callback.onTracerouteFinish(result, result.getStatus());
        }
    }

    /**
     * Sends one echo request with the given TTL and waits at most a second for an answer.
     */
    private static TracerouteNodeResult probe(String targetIp, int ttl) throws IOException, InterruptedException {
        long start = System.nanoTime();
        // -n skips name lookups, -c 1 sends one request, -W 1 waits one second and -t sets the
        // TTL; stderr is merged so its text reaches the exception message.
        Process process = new ProcessBuilder("ping", "-n", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), targetIp)
                .redirectErrorStream(true).start();
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[1024];
            // Read to the end before waitFor, so a full output pipe cannot stall ping.
            for (int n; (n = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
            int exit = process.waitFor();
            String text = output.toString("UTF-8");
            // ping exits with 0 on a reply, 1 on no reply or an ICMP error, 2 when it cannot run
            if (exit > 1) {
                throw new IOException("ping exited with " + exit + ": " + text.trim());
            }
            // Elapsed nanoseconds over 1e6, e.g. 12,500,000 ns gives 12.5 ms; this includes
            // starting the process.
            return parse(targetIp, ttl, text, (System.nanoTime() - start) / 1e6f);
        } finally {
            process.destroy();
        }
    }

    /**
     * Reads one ping run: a reply from the target ends the route, a "time to live exceeded" names
     * the router at this hop (ping gives no time for it, so the probe's own elapsed time is used),
     * anything else means the hop did not answer.
     */
    static TracerouteNodeResult parse(String targetIp, int ttl, String output, float elapsedMs) {
        Matcher reply = REPLY_LINE.matcher(output);
        // Checked first because a reply means this TTL reached the target; the time is the one
        // ping reports, not the elapsed time.
        if (reply.find()) {
            return new TracerouteNodeResult(targetIp, ttl, reply.group(1), Float.parseFloat(reply.group(2)), true);
        }
        Matcher hop = HOP_LINE.matcher(output);
        if (hop.find()) {
            return new TracerouteNodeResult(targetIp, ttl, hop.group(1), elapsedMs, false);
        }
        // A null address with delay -1; the constructor turns this into "*" and FAILED.
        return new TracerouteNodeResult(targetIp, ttl, null, -1, false);
    }
}
