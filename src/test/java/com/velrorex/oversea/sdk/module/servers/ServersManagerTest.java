/*
 * Sends the game's console lines for server lists, server selection and server data, and parses
 * the JSON payloads Unity would receive. myServer finds an entry in the old-user server list by
 * server_id and role_id. This lets selecting a server and deleting its data be checked through
 * what that list shows afterwards. The last test points the server host at a local socket to
 * provoke the timeout and connection failure codes.
 */
package com.velrorex.oversea.sdk.module.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.base.CheckUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

import testsupport.AppTest;

/** Server lists, select server and server data as Unity calls them, and the failure codes they rest on. */
public class ServersManagerTest extends AppTest {

    /**
     * Issues a fresh SDKRequireOldUserServer each time and scans the latest payload; it returns
     * null when no entry matches both fields.
     */
    private static JSONObject myServer(String serverId, String roleId) throws Exception {
        call("SDKRequireOldUserServer 0");
        JSONArray mine = new JSONArray(lastSent("ServerOldUserSuccessCallBack"));
        for (int i = 0; i < mine.length(); i++) {
            JSONObject entry = mine.getJSONObject(i);
            if (entry.getString("server_id").equals(serverId) && entry.getString("role_id").equals(roleId)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void serverListsReachTheGame() throws Exception {
        call("SDKGetServer 1 0 id 1 10");
        JSONObject all = new JSONObject(lastSent("ServerSuccessCallBack"));
        // The platform reports 4 servers in all, and the first entry's name is checked.
        assertEquals(4, all.getInt("total"));
        assertEquals("S1 Dawn", all.getJSONArray("list").getJSONObject(0).getString("server_name"));
        call("SDKUpCrossServer 1 0 id 1 10");
        assertEquals(4, new JSONObject(lastSent("CrossServerSuccessCallBack")).getJSONArray("list").length());
        call("SDKGetCommServer role1");
        JSONArray recommended = new JSONArray(lastSent("CommendServerSuccessCallBack"));
        assertEquals(2, recommended.length());
        assertEquals("3", recommended.getJSONObject(0).getString("server_id"));
        // Server "0" with role "none" is never listed, which exercises myServer's no-match path.
        assertEquals(null, myServer("0", "none"));
    }

    @Test
    public void selectedServerIsListedUntilItsDataIsRemoved() throws Exception {
        // guarded because these calls come within two seconds of each other and the tap guard
        // would drop them. Success sends an empty payload.
        guarded("SDKUpSelectServer 2 r7 Hero mage 12 a.png");
        assertEquals("", lastSent("ReportSelectServerSuccessCallBack"));
        JSONObject entry = myServer("2", "Hero");
        // The entry's ext is itself a JSON string holding the job sent in the select line.
        assertEquals("mage", new JSONObject(entry.getString("ext")).getString("job"));
        guarded("OperateServerData 2 Hero delete");
        assertEquals(null, myServer("2", "Hero"));
    }

    @Test
    public void extIsSentOnlyWithJobLevelAndImage() throws Exception {
        // The quoted empty string passes an empty job, and then ext is stored as an empty string.
        guarded("SDKUpSelectServer 3 r1 Knight \"\" 5 b.png");
        assertEquals("", myServer("3", "Knight").getString("ext"));
    }

    @Test
    public void platformRefusalReachesTheFailCallback() throws Exception {
        // The platform refuses server 99, and the failure reaches Unity with an empty payload.
        guarded("SDKUpSelectServer 99 r1 Knight mage 5 b.png");
        assertEquals("", lastSent("ReportSelectServerFailCallBack"));
    }

    @Test
    public void unreachablePlatformGives100004AndSilentOneTimeout100001() throws Exception {
        // Port 0 gets a free port, and the socket listens but never answers, so the request times
        // out with 100001. runUntilQuiet(20000) gives the timeout time to fire. Once the socket is
        // closed, nothing listens on that port, the connection fails, and the code is 100004.
        try (ServerSocket silent = new ServerSocket(0)) {
            CheckUrl.setFetchServersUrl("https://msl.publisher.example:" + silent.getLocalPort());
            call("SDKGetCommServer role1");
            UnityConsole.runUntilQuiet(20000);
            assertTrue(lastSent("CommendServerFailCallBack"), lastSent("CommendServerFailCallBack").startsWith("100001|"));
            silent.close();
            call("SDKGetServer 1 0 id 1 10");
            assertTrue(lastSent("ServerFailCallBack"), lastSent("ServerFailCallBack").startsWith("100004|"));
        } finally {
            // Set back even if an assertion fails, so later calls reach the platform again.
            CheckUrl.setFetchServersUrl("https://msl.publisher.example");
        }
    }
}
