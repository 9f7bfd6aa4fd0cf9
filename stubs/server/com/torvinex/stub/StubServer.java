// The project's own stand-in for the app's web services, which can't be reached from here. It answers
// on 127.0.0.1, as an HTTP proxy, the SOAP 1.2 calls of namespace Gsjj at http://203.0.113.67/,
// http://203.0.113.10/ and http://203.0.113.11/ (one service, one store), the accident service
// (namespace http://tempuri.org/, http://203.0.113.10/ZHGSService.asmx) and the weather lookups at
// http://www.weather.com.cn/data/cityinfo/<code>.html, and the map's place lookup at http://place.example/?name=<name>.
// Answers are built from stub-data.json and from what the calls store. start() points the http.proxyHost and http.proxyPort settings at it.
package com.torvinex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    private static final List<String> GSJJ_HOSTS = Arrays.asList("203.0.113.67", "203.0.113.10", "203.0.113.11");
    private static final String[] STOP_FIELDS = {"stopCode", "cityName", "pinyinName", "location_x", "location_y",
            "location_x_f", "outNum", "enterNum", "outEtcNum", "enterEtcNum", "enterPlace", "externalRod", "remark",
            "server_stopNum", "server_fuel", "server_inflatableCharge", "server_dining", "server_snack", "server_tese"};
    private static final DecimalFormat KM = new DecimalFormat("0.#");
    private static StubServer running;

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> stops = new LinkedHashMap<String, JSONObject>();
    /** Registered users by phone. */
    public final Map<String, Map<String, String>> users = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** Every call's parameters, by method name, in the order they came. */
    private final Map<String, List<Map<String, String>>> calls = new LinkedHashMap<String, List<Map<String, String>>>();

    private StubServer() throws IOException, JSONException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stub-data.json");
        data = new JSONObject(new String(read(in), "UTF-8"));
        JSONArray all = data.getJSONArray("stops");
        for (int i = 0; i < all.length(); i++) {
            stops.put(all.getJSONObject(i).getString("id"), all.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once and points the HTTP proxy setting at it; gives the server. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
        return running;
    }

    /** The parameters of each call of a method so far. */
    public synchronized List<Map<String, String>> calls(String method) {
        List<Map<String, String>> list = calls.get(method);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        int status = 200;
        String type = "application/soap+xml; charset=utf-8";
        String answer;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                type = "text/html; charset=utf-8";
                answer = "place.example".equals(host) ? place(exchange.getRequestURI().getQuery()) : weather(host, path);
                if (answer == null) {
                    status = 404;
                    answer = "not found";
                }
            } else {
                answer = soap(host, path, new String(body, "UTF-8"));
            }
        } catch (Exception e) {
            status = 500;
            answer = envelope("<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"zh\">" + escape(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>");
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private String weather(String host, String path) throws JSONException {
        Matcher m = Pattern.compile("/data/cityinfo/(\\w+)\\.html").matcher(path);
        if (!"www.weather.com.cn".equals(host) || !m.matches() || !data.getJSONObject("weather").has(m.group(1))) {
            return null;
        }
        JSONObject info = new JSONObject(data.getJSONObject("weather").getJSONObject(m.group(1)).toString());
        info.put("cityid", m.group(1));
        info.put("ptime", new SimpleDateFormat("HH:mm").format(new Date()));
        return new JSONObject().put("weatherinfo", info).toString();
    }

    /** The point of the stop that the query "name=<name>" names, or null for a name that no stop has. */
    private String place(String query) throws JSONException {
        for (JSONObject s : stops.values()) {
            if (("name=" + s.getString("stopName")).equals(query)) {
                return new JSONObject().put("lat", s.getDouble("location_x")).put("lng", s.getDouble("location_y")).toString();
            }
        }
        return null;
    }

    private String soap(String host, String path, String request) throws JSONException {
        Matcher m = Pattern.compile("<soap12:Body><(\\w+) xmlns=\"([^\"]*)\">(.*)</\\1></soap12:Body>", Pattern.DOTALL).matcher(request);
        if (!m.find()) {
            throw new IllegalArgumentException("not a SOAP 1.2 request");
        }
        String method = m.group(1), namespace = m.group(2);
        Map<String, String> p = new LinkedHashMap<String, String>();
        Matcher pm = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(m.group(3));
        while (pm.find()) {
            p.put(pm.group(1), unescape(pm.group(2)));
        }
        synchronized (this) {
            if (!calls.containsKey(method)) {
                calls.put(method, new ArrayList<Map<String, String>>());
            }
            calls.get(method).add(p);
        }
        String result;
        if ("http://tempuri.org/".equals(namespace) && "203.0.113.10".equals(host) && "/ZHGSService.asmx".equals(path)
                && "GetAllShiGu".equals(method)) {
            result = accidents();
        } else if ("Gsjj".equals(namespace) && GSJJ_HOSTS.contains(host)) {
            result = gsjj(method, p).toString();
        } else {
            throw new IllegalArgumentException("no method " + method + " in " + namespace + " at " + host + path);
        }
        return envelope("<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response>");
    }

    private JSONObject gsjj(String method, Map<String, String> p) throws JSONException {
        JSONArray info = new JSONArray();
        switch (method) {
            case "GetAllHighwayInfo":
                JSONArray roads = data.getJSONArray("roads");
                for (int i = 0; i < roads.length(); i++) {
                    info.put(road(roads.getJSONObject(i)));
                }
                return new JSONObject().put("info", info);
            case "GetChangeRoadInfo":
                return new JSONObject().put("info", joiningRoads(p.get("ls_firststopid"), p.get("ls_secondstopid")));
            case "GetOneHighwayInfo":
                return new JSONObject().put("info", highway(p.get("ids"), p.get("type")));
            case "GetStopInfoById":
                if (stops.containsKey(p.get("ls_id"))) {
                    info.put(stop(stops.get(p.get("ls_id"))));
                }
                return new JSONObject().put("info", info);
            case "GetStopInfoByType":
            case "GetConfigInfoByType":
                List<String> types = Arrays.asList(p.get("type").split(","));
                for (JSONObject s : stops.values()) {
                    if (types.contains(s.getString("type"))) {
                        info.put(stop(s));
                    }
                }
                return new JSONObject().put("info", info);
            case "GetVideoList":
                for (JSONObject s : stops.values()) {
                    if ("4".equals(s.getString("type"))) {
                        info.put(new JSONObject().put("stopName", s.getString("stopName")).put("outNum", s.getString("outNum")));
                    }
                }
                return new JSONObject().put("info", info);
            case "GetAllOtherInfoByType":
                JSONArray others = data.getJSONArray("others");
                for (int i = 0; i < others.length(); i++) {
                    JSONObject o = others.getJSONObject(i);
                    if (o.getString("type").equals(p.get("type"))) {
                        info.put(new JSONObject().put("title", o.getString("title")).put("content", o.getString("content"))
                                .put("phonenumber", o.optString("phonenumber")).put("address", o.optString("address")));
                    }
                }
                return new JSONObject().put("info", info);
            case "RegisterUser":
                synchronized (users) {
                    if (users.containsKey(p.get("phone"))) {
                        return status("0", "该手机号已注册");
                    }
                    Map<String, String> user = new LinkedHashMap<String, String>(p);
                    user.put("sex", "");
                    user.put("creatDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    user.put("imgpath", "");
                    users.put(p.get("phone"), user);
                }
                return status("1", "");
            case "Login": {
                Map<String, String> user = users.get(p.get("phone"));
                if (user == null) {
                    return status("0", "该手机号尚未注册");
                }
                if (!user.get("password").equals(p.get("password"))) {
                    return status("0", "密码错误");
                }
                JSONObject u = new JSONObject();
                for (String key : new String[]{"phone", "cnname", "sex", "birthday", "creatDate", "cid", "imgpath"}) {
                    u.put(key, user.get(key));
                }
                return status("1", "").put("info", info.put(u));
            }
            case "ModifyUserInfo": {
                Map<String, String> user = users.get(p.get("phone"));
                if (user == null) {
                    return status("0", "该手机号尚未注册");
                }
                user.putAll(p);
                return status("1", "");
            }
            case "InsertUserIdea":
            case "UserTrackRecord":
                return status("1", "");
            case "UpdateShare":
                p.put("code", UUID.randomUUID().toString().substring(0, 8));
                return status("1", "").put("code", p.get("code"));
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    private static JSONObject status(String status, String reason) throws JSONException {
        return new JSONObject().put("status", status).put("reason", reason);
    }

    private JSONObject road(JSONObject road) throws JSONException {
        JSONArray order = road.getJSONArray("stops");
        return new JSONObject().put("id", road.getString("id")).put("lineCode", road.getString("lineCode"))
                .put("lineParent", road.getString("lineParent")).put("lineName", road.getString("lineName"))
                .put("firstCode", road.getString("firstCode"))
                .put("startStop", stops.get(order.getJSONArray(0).getString(0)).getString("stopName"))
                .put("endStop", stops.get(order.getJSONArray(order.length() - 1).getString(0)).getString("stopName"));
    }

    private JSONObject stop(JSONObject s) throws JSONException {
        JSONObject out = new JSONObject().put("id", s.getString("id")).put("stopId", s.getString("id"))
                .put("type", s.getString("type")).put("stopName", s.getString("stopName"));
        for (String field : STOP_FIELDS) {
            out.put(field, s.optString(field));
        }
        return out;
    }

    private List<String> stopIds(JSONObject road) throws JSONException {
        List<String> ids = new ArrayList<String>();
        JSONArray order = road.getJSONArray("stops");
        for (int i = 0; i < order.length(); i++) {
            ids.add(order.getJSONArray(i).getString(0));
        }
        return ids;
    }

    /** The road holding both stops, else the two roads that meet at a common stop, one holding each. */
    private JSONArray joiningRoads(String first, String second) throws JSONException {
        JSONArray roads = data.getJSONArray("roads"), info = new JSONArray();
        for (int i = 0; i < roads.length(); i++) {
            List<String> ids = stopIds(roads.getJSONObject(i));
            if (ids.contains(first) && ids.contains(second)) {
                return info.put(lineOf(roads.getJSONObject(i)));
            }
        }
        for (int i = 0; i < roads.length(); i++) {
            for (int j = 0; j < roads.length(); j++) {
                List<String> a = stopIds(roads.getJSONObject(i)), b = stopIds(roads.getJSONObject(j));
                if (a.contains(first) && b.contains(second) && !Collections.disjoint(a, b)) {
                    return info.put(lineOf(roads.getJSONObject(i))).put(lineOf(roads.getJSONObject(j)));
                }
            }
        }
        return info;
    }

    private static JSONObject lineOf(JSONObject road) throws JSONException {
        return new JSONObject().put("lineId", road.getString("id")).put("lineName", road.getString("lineName"));
    }

    /** A road's stops in direction 1 (as listed) or 2 (reversed), each with the kilometres to its
     * neighbours: distance to the next stop of direction 1, distance_f to the next of direction 2. */
    private JSONArray highway(String id, String type) throws JSONException {
        JSONArray roads = data.getJSONArray("roads"), info = new JSONArray();
        for (int i = 0; i < roads.length(); i++) {
            JSONObject road = roads.getJSONObject(i);
            if (!road.getString("id").equals(id)) {
                continue;
            }
            JSONArray order = road.getJSONArray("stops");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int k = 0; k < order.length(); k++) {
                JSONObject s = stops.get(order.getJSONArray(k).getString(0));
                double km = order.getJSONArray(k).getDouble(1);
                double next = k + 1 < order.length() ? order.getJSONArray(k + 1).getDouble(1) - km : 0;
                double previous = k > 0 ? km - order.getJSONArray(k - 1).getDouble(1) : 0;
                JSONObject row = stop(s).put("distance", KM.format(next)).put("distance_f", KM.format(previous))
                        .put("lineId", id).put("lineName", road.getString("lineName"));
                JSONArray children = s.optJSONArray("children");
                if (children != null) {
                    JSONArray childinfo = new JSONArray();
                    for (int c = 0; c < children.length(); c++) {
                        childinfo.put(stop(stops.get(children.getString(c))));
                    }
                    row.put("childinfo", childinfo);
                }
                list.add(row);
            }
            if ("2".equals(type)) {
                Collections.reverse(list);
            }
            for (JSONObject row : list) {
                info.put(row);
            }
        }
        return info;
    }

    /** Today's accidents and road works. */
    private String accidents() throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray list = new JSONArray(data.getJSONArray("accidents").toString());
        for (int i = 0; i < list.length(); i++) {
            list.getJSONObject(i).put("accidentCreatDate", today + " 08:00").put("processDate", today + " 08:10")
                    .put("begintime", today + " 08:00").put("endtime", today + " 18:00");
        }
        return new JSONObject().put("list", list).toString();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
