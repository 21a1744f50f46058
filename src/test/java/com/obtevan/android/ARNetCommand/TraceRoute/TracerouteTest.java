/*
 * Tests traceroute both end to end and through its output parser. The end-to-end tests start the
 * activity, call ARAPI.traceRoute, and poll UnityHost for the "OnTraceRouteCompleted" message to
 * "__NetworkDetection__". They idle the main looper between sleeps because the answer arrives
 * asynchronously. The parser test feeds Traceroute.parse captured ping output for one hop and
 * checks the route IP, delay, status and final flag of the resulting node.
 */
package com.obtevan.android.ARNetCommand.TraceRoute;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtevan.android.ARAPI;
import com.obtevan.android.ARNetCommand.UCommandStatus;
import com.obtevan.android.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TracerouteTest {
    /** Waits (bounded) until Unity got a traceroute answer, then lets stray ones arrive too. */
    private static List<String> completed() throws InterruptedException {
        // Runs at most 400 rounds of 50 ms, about 20 seconds, and stops at the first answer;
        // idling lets a result posted to the main looper be logged.
        for (int i = 0; i < 400 && UnityHost.sent("__NetworkDetection__", "OnTraceRouteCompleted").isEmpty(); i++) {
            Thread.sleep(50);
            UnityHost.idle();
        }
        // Waits a further half second so that a second, unwanted answer would also appear in the
        // list the tests count.
        Thread.sleep(500);
        UnityHost.idle();
        return UnityHost.sent("__NetworkDetection__", "OnTraceRouteCompleted");
    }

    @Test
    public void traceRouteToLoopbackReachesTargetAndDropsSecondCall() throws Exception {
        UnityHost.start();
        // Started twice in a row, yet only one answer is expected, so the second call is dropped
        // while the first runs.
        ARAPI.traceRoute("127.0.0.1", 2);
        ARAPI.traceRoute("127.0.0.1", 2);

        List<String> sent = completed();
        assertEquals(1, sent.size());
        JsonObject route = JsonParser.parseString(sent.get(0)).getAsJsonObject();
        assertEquals("CMD_STATUS_SUCCESSFUL", route.get("status").getAsString());
        JsonArray hops = route.getAsJsonArray("traceroute_node_results");
        // The last hop must be the loopback target itself, and its hop number equals the number of
        // hops.
        JsonObject last = hops.get(hops.size() - 1).getAsJsonObject();
        assertEquals("127.0.0.1", last.get("route_ip").getAsString());
        assertEquals(hops.size(), last.get("hop").getAsInt());
    }

    @Test
    public void parseReadsHopReplyAndSilence() {
        TracerouteNodeResult hop = Traceroute.parse("198.51.100.7", 1, "PING 198.51.100.7 (198.51.100.7) 56(84) bytes of data.\n"
                + "From 192.0.2.1 icmp_seq=1 Time to live exceeded\n\n--- 198.51.100.7 ping statistics ---\n"
                + "1 packets transmitted, 0 received, +1 errors, 100% packet loss, time 0ms\n", 3.5f);
        assertEquals("192.0.2.1", hop.getRouteIp());
        assertEquals(3.5f, hop.getDelay(), 0);
        assertFalse(hop.isFinalRoute());

        // A reply from the target itself is final, and its delay is read from time=12.4 in the
        // output rather than taken from the passed 20.
        TracerouteNodeResult target = Traceroute.parse("198.51.100.7", 7, "PING 198.51.100.7 (198.51.100.7) 56(84) bytes of data.\n"
                + "64 bytes from 198.51.100.7: icmp_seq=1 ttl=57 time=12.4 ms\n", 20f);
        assertEquals("198.51.100.7", target.getRouteIp());
        assertEquals(12.4f, target.getDelay(), 0.001);
        assertTrue(target.isFinalRoute());

        // With no reply line the hop is "*", marked failed and not final.
        TracerouteNodeResult silent = Traceroute.parse("198.51.100.7", 2, "PING 198.51.100.7 (198.51.100.7) 56(84) bytes of data.\n\n"
                + "--- 198.51.100.7 ping statistics ---\n1 packets transmitted, 0 received, 100% packet loss, time 0ms\n", 1000f);
        assertEquals("*", silent.getRouteIp());
        assertEquals(UCommandStatus.CMD_STATUS_FAILED, silent.getStatus());
        assertFalse(silent.isFinalRoute());
    }

    @Test
    public void unknownHostIsReportedAsErrorCode5() throws Exception {
        UnityHost.start();
        // An unresolvable name yields one answer in the plain ErrorCode:5|TargetIP:<host> form
        // rather than JSON.
        ARAPI.traceRoute("no-such-host.invalid", 2);

        List<String> sent = completed();
        assertEquals(1, sent.size());
        assertEquals("ErrorCode:5|TargetIP:no-such-host.invalid", sent.get(0));
    }
}
