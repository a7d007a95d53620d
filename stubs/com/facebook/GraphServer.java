/**
 * Stand-in for the Facebook Graph API server: computes every answer from a JSON file of graph data.
 *
 * System properties:
 *   facebook.graph.data      path of the data file, re-read for every request. No property or no
 *                            file: an empty graph (nobody can sign in, every request answers an error).
 *   facebook.graph.maxLimit  largest page size (default 100). The page size is
 *                            min(the "limit" asked, or 25, this maximum).
 *
 * Data file:
 * {
 *   "me": "u1",                       // id of the signed-in user; absent = nobody can sign in
 *   "app_id": "YOUR_FACEBOOK_APP_ID", // the app whose scores /{app_id}/scores lists
 *   "nodes": {
 *     "u1": {"name": "Ann Lee", "picture": "file:/abs/path.png", "declined": ["user_friends"],
 *            "photos": ["ph1", "ph2"], "posts": ["po1", "po2"], "friends": ["u2", "u3"]},
 *     "u2": {"name": "Bob"},
 *     "ph1": {"created_time": "2016-05-01T10:00:00+0000", "picture": "file:...", "name": "...",
 *             "images": [{"height": 300, "width": 300, "source": "file:..."}],
 *             "reactions": [{"id": "u2", "name": "Bob", "type": "LIKE"}],
 *             "comments": [{"id": "c1", "from": {"id": "u2", "name": "Bob"}, "message": "nice"}]},
 *     "po1": {"created_time": "...", "story": "Ann shared a link.", "message": "...", "name": "...",
 *             "picture": "file:...", "type": "link", "link": "http://...", "reactions": [...], "comments": [...]}
 *   },
 *   "scores": [{"user": "u2", "score": 40}]
 * }
 * An id listed in an edge (photos, posts, friends) without a node is an id the data doesn't hold:
 * lists show it with its id only, and requesting it answers an error.
 *
 * Requests (path query string and parameters merged, parameters win; a null token answers an error;
 * "me" is the data's "me", and only for a token of that user):
 *   GET  /me, /{id}                 id plus the asked "fields" (or id and name for me, id and the plain
 *                                   fields for other nodes). Plain fields: images, picture, message, name,
 *                                   place, type, link, story, created_time. Edge fields reactions and
 *                                   comments take the modifiers type(X), summary(total_count), limit(n), as(alias).
 *   GET  /{id}/picture?redirect=false   {"data": {"url", "is_silhouette"}}
 *   GET  /{id}/photos/uploaded      {"data": [{"id", "created_time"}], "paging": {"next"}}
 *   GET  /{id}/posts                {"data": [{"id", "created_time", "story", "message"}], "paging": {"next"}}
 *   GET  /{id}/friends              {"data": [{"id", "name"}], "summary": {"total_count"}, "paging": {"next"}}
 *   GET  /{id}/reactions, /{id}/comments   paged with limit, after (and type for reactions)
 *   POST /me/scores (score)         stores the score in the file's "scores"; {"success": true}
 *   GET  /{app_id}/scores           {"data": [{"score", "user": {"id", "name"}}]}, best first
 * Paging: "next" is GRAPH_URL + path + "?limit=N&after=K" (K the offset of the next item), present
 * only when more items remain.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GraphServer {

    /** 31 characters: the callers keep what follows with next.substring(31). */
    static final String GRAPH_URL = "https://graph.facebook.com/v2.8";

    private static final int DEFAULT_LIMIT = 25;
    private static final List<String> PLAIN_FIELDS = Arrays.asList(
            "images", "picture", "message", "name", "place", "type", "link", "story", "created_time");
    private static final Pattern MODIFIER = Pattern.compile("\\.(\\w+)\\(([^)]*)\\)");

    /** A request the graph refuses; its message explains why. */
    private static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    private GraphServer() {
    }

    /** The id of the user held in the data ("me"), or null when nobody can sign in. */
    public static synchronized String signedInUser() {
        return str(load(), "me");
    }

    /** The permissions the data says this user declines. */
    public static synchronized Set<String> declinedPermissions(String userId) {
        Set<String> declined = new LinkedHashSet<>();
        JSONObject nodes = load().optJSONObject("nodes");
        JSONObject user = nodes == null || userId == null ? null : nodes.optJSONObject(userId);
        JSONArray list = user == null ? null : user.optJSONArray("declined");
        for (int i = 0; list != null && i < list.length(); i++) {
            declined.add(list.optString(i));
        }
        return declined;
    }

    static synchronized GraphResponse answer(AccessToken token, HttpMethod method, String graphPath,
                                             Map<String, String> parameters) {
        try {
            return GraphResponse.success(route(load(), token, method, graphPath, parameters));
        } catch (Refusal | JSONException e) {
            return GraphResponse.error(e.getMessage());
        }
    }

    private static JSONObject route(JSONObject data, AccessToken token, HttpMethod method, String graphPath,
                                    Map<String, String> bundle) throws Refusal, JSONException {
        if (token == null) {
            throw new Refusal("An access token is required");
        }
        String path = graphPath == null ? "" : graphPath;
        Map<String, String> params = new LinkedHashMap<>();
        int query = path.indexOf('?');
        if (query >= 0) {
            parseQuery(path.substring(query + 1), params);
            path = path.substring(0, query);
        }
        params.putAll(bundle);

        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty()) {
            throw new Refusal("No object in path: " + graphPath);
        }
        String requestPath = "/" + String.join("/", segments);
        boolean isMe = segments.get(0).equals("me");
        String id = isMe ? meFor(data, token) : segments.get(0);
        String edge = String.join("/", segments.subList(1, segments.size()));

        if (method == HttpMethod.POST && isMe && edge.equals("scores")) {
            return postScore(data, id, params);
        }
        if (method != HttpMethod.GET) {
            throw new Refusal("Unsupported " + method + " " + requestPath);
        }
        if (edge.equals("scores") && id.equals(str(data, "app_id"))) {
            return scores(data);
        }
        JSONObject node = node(data, id);
        switch (edge) {
            case "":
                return fields(data, id, node, params);
            case "picture":
                return picture(node, params);
            case "photos/uploaded":
            case "posts":
            case "friends":
                return listEdge(data, node, edge, requestPath, params);
            case "reactions":
            case "comments": {
                String type = edge.equals("reactions") ? params.get("type") : null;
                List<Object> items = edgeItems(data, node, edge, type);
                JSONObject answer = page(items, after(params), pageSize(params.get("limit")),
                        requestPath, type == null ? "" : "&type=" + type);
                if (params.containsKey("summary")) {
                    answer.put("summary", new JSONObject().put("total_count", items.size()));
                }
                return answer;
            }
            default:
                throw new Refusal("Unknown edge " + requestPath);
        }
    }

    /** GET /{id}: the id plus the asked fields. */
    private static JSONObject fields(JSONObject data, String id, JSONObject node, Map<String, String> params)
            throws Refusal, JSONException {
        JSONObject out = new JSONObject();
        out.put("id", id);
        String fields = params.get("fields");
        if (fields == null || fields.trim().isEmpty()) {
            List<String> plain = id.equals(str(data, "me")) ? Collections.singletonList("name") : PLAIN_FIELDS;
            for (String name : plain) {
                if (node.has(name)) {
                    out.put(name, node.get(name));
                }
            }
            return out;
        }
        for (String field : splitTopLevel(fields)) {
            field = field.trim();
            int dot = field.indexOf('.');
            String name = dot < 0 ? field : field.substring(0, dot);
            if (name.equals("reactions") || name.equals("comments")) {
                Map<String, String> modifiers = new HashMap<>();
                Matcher m = MODIFIER.matcher(field.substring(name.length()));
                while (m.find()) {
                    modifiers.put(m.group(1), m.group(2).trim());
                }
                String type = modifiers.get("type");
                List<Object> items = edgeItems(data, node, name, type);
                JSONObject value = page(items, 0, pageSize(modifiers.get("limit")),
                        "/" + id + "/" + name, type == null ? "" : "&type=" + type);
                if (modifiers.containsKey("summary")) {
                    value.put("summary", new JSONObject().put("total_count", items.size()));
                }
                out.put(modifiers.containsKey("as") ? modifiers.get("as") : name, value);
            } else if (PLAIN_FIELDS.contains(name) && node.has(name)) {
                out.put(name, node.get(name));
            }
        }
        return out;
    }

    /** GET /{id}/picture: only the redirect=false form, which answers the picture's URL. */
    private static JSONObject picture(JSONObject node, Map<String, String> params) throws Refusal, JSONException {
        if (!"false".equals(params.get("redirect"))) {
            throw new Refusal("Only redirect=false is served: the picture itself is a file: URL");
        }
        JSONObject picture = new JSONObject();
        String url = str(node, "picture");
        if (url != null) {
            picture.put("url", url);
        }
        picture.put("is_silhouette", url == null);
        return new JSONObject().put("data", picture);
    }

    /** GET /{id}/photos/uploaded, /{id}/posts, /{id}/friends. */
    private static JSONObject listEdge(JSONObject data, JSONObject node, String edge, String requestPath,
                                       Map<String, String> params) throws Refusal, JSONException {
        String list = edge.equals("photos/uploaded") ? "photos" : edge;
        List<String> copied;
        if (edge.equals("posts")) {
            copied = Arrays.asList("created_time", "story", "message");
        } else if (edge.equals("friends")) {
            copied = Collections.singletonList("name");
        } else {
            copied = Collections.singletonList("created_time");
        }
        List<Object> items = new ArrayList<>();
        JSONArray ids = node.optJSONArray(list);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            String itemId = ids.optString(i);
            JSONObject item = new JSONObject().put("id", itemId);
            JSONObject itemNode = nodes(data).optJSONObject(itemId);
            for (String name : copied) {
                if (itemNode != null && itemNode.has(name)) {
                    item.put(name, itemNode.get(name));
                }
            }
            items.add(item);
        }
        JSONObject answer = page(items, after(params), pageSize(params.get("limit")), requestPath, "");
        if (edge.equals("friends")) {
            answer.put("summary", new JSONObject().put("total_count", items.size()));
        }
        return answer;
    }

    /** The reactions (of one type, when given) or the comments of an object. */
    private static List<Object> edgeItems(JSONObject data, JSONObject node, String edge, String type)
            throws JSONException {
        List<Object> items = new ArrayList<>();
        JSONArray list = node.optJSONArray(edge);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            if (edge.equals("comments")) {
                items.add(new JSONObject(entry.toString()));
                continue;
            }
            String reactionType = str(entry, "type");
            if (type != null && !type.equalsIgnoreCase(reactionType)) {
                continue;
            }
            String who = str(entry, "id");
            String name = str(entry, "name");
            if (name == null && who != null && nodes(data).optJSONObject(who) != null) {
                name = str(nodes(data).optJSONObject(who), "name");
            }
            JSONObject reaction = new JSONObject().put("id", who);
            if (name != null) {
                reaction.put("name", name);
            }
            items.add(reaction.put("type", reactionType));
        }
        return items;
    }

    /** {"data": the items from `after` on, at most `size`, "paging": {"next"} when more remain}. */
    private static JSONObject page(List<Object> items, int after, int size, String path, String extraQuery)
            throws JSONException {
        JSONArray data = new JSONArray();
        int end = Math.min(items.size(), after + size);
        for (int i = after; i < end; i++) {
            data.put(items.get(i));
        }
        JSONObject answer = new JSONObject().put("data", data);
        if (size > 0 && end < items.size()) {
            String next = GRAPH_URL + path + "?limit=" + size + "&after=" + end + extraQuery;
            answer.put("paging", new JSONObject().put("next", next));
        }
        return answer;
    }

    /** POST /me/scores: replaces the user's score in the data file. */
    private static JSONObject postScore(JSONObject data, String userId, Map<String, String> params)
            throws Refusal, JSONException {
        int score;
        try {
            score = Integer.parseInt(String.valueOf(params.get("score")).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("score must be a whole number, not " + params.get("score"));
        }
        JSONObject entry = new JSONObject().put("user", userId).put("score", score);
        JSONArray scores = data.optJSONArray("scores");
        if (scores == null) {
            scores = new JSONArray();
            data.put("scores", scores);
        }
        boolean replaced = false;
        for (int i = 0; i < scores.length(); i++) {
            if (userId.equals(str(scores.getJSONObject(i), "user"))) {
                scores.put(i, entry);
                replaced = true;
            }
        }
        if (!replaced) {
            scores.put(entry);
        }
        save(data);
        return new JSONObject().put("success", true);
    }

    /** GET /{app_id}/scores: every stored score with the user's name, best first. */
    private static JSONObject scores(JSONObject data) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        JSONArray scores = data.optJSONArray("scores");
        for (int i = 0; scores != null && i < scores.length(); i++) {
            entries.add(scores.getJSONObject(i));
        }
        entries.sort((x, y) -> Integer.compare(y.optInt("score"), x.optInt("score")));
        JSONArray list = new JSONArray();
        for (JSONObject entry : entries) {
            String userId = str(entry, "user");
            JSONObject user = new JSONObject().put("id", userId);
            JSONObject userNode = userId == null ? null : nodes(data).optJSONObject(userId);
            if (userNode != null && str(userNode, "name") != null) {
                user.put("name", str(userNode, "name"));
            }
            list.put(new JSONObject().put("score", entry.optInt("score")).put("user", user));
        }
        return new JSONObject().put("data", list);
    }

    private static String meFor(JSONObject data, AccessToken token) throws Refusal {
        String me = str(data, "me");
        if (me == null) {
            throw new Refusal("Nobody is signed in");
        }
        if (!me.equals(token.getUserId())) {
            throw new Refusal("The access token is not the signed-in user's");
        }
        return me;
    }

    private static JSONObject node(JSONObject data, String id) throws Refusal {
        JSONObject node = nodes(data).optJSONObject(id);
        if (node == null) {
            throw new Refusal("Unknown object id " + id);
        }
        return node;
    }

    private static JSONObject nodes(JSONObject data) {
        JSONObject nodes = data.optJSONObject("nodes");
        return nodes != null ? nodes : new JSONObject();
    }

    private static int pageSize(String limit) throws Refusal {
        long asked = DEFAULT_LIMIT;
        if (limit != null) {
            try {
                asked = Long.parseLong(limit.trim());
            } catch (NumberFormatException e) {
                throw new Refusal("limit must be a whole number, not " + limit);
            }
        }
        int max = Integer.getInteger("facebook.graph.maxLimit", 100);
        return (int) Math.max(0, Math.min(asked, max));
    }

    private static int after(Map<String, String> params) throws Refusal {
        String after = params.get("after");
        if (after == null) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(after.trim()));
        } catch (NumberFormatException e) {
            throw new Refusal("Unknown paging cursor " + after);
        }
    }

    /** Splits a field list on the commas that are not inside parentheses or braces. */
    private static List<String> splitTopLevel(String fields) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < fields.length(); i++) {
            char c = fields.charAt(i);
            if (c == '(' || c == '{') {
                depth++;
            } else if (c == ')' || c == '}') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(fields.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(fields.substring(start));
        return parts;
    }

    private static void parseQuery(String query, Map<String, String> params) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The string at key, or null when it is missing or JSON null. */
    private static String str(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    private static JSONObject load() {
        String path = System.getProperty("facebook.graph.data");
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the graph data " + path, e);
        } catch (JSONException e) {
            throw new IllegalStateException("The graph data " + path + " is not valid JSON", e);
        }
    }

    private static void save(JSONObject data) throws JSONException {
        String path = System.getProperty("facebook.graph.data");
        try {
            Files.write(new File(path).toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the graph data " + path, e);
        }
    }
}
