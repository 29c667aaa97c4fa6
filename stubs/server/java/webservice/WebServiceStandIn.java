// Stand-in for the app's web service, which can't be had here. It keeps its data in memory,
// seeded from stubs/server/seed.json, and computes every reply from that data and the request.
// Uses only the JDK's com.sun.net.httpserver and Gson.
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStandIn {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String[] USER_KEYS = {"apiKey", "firstname", "lastname", "email", "mobile", "promo",
            "fb_id", "isLandlord", "status", "comID", "comName"};
    private static final String[] PROFILE_KEYS = {"profile_project_name", "profile_address", "profile_erf_number",
            "profile_practical_completion", "profile_patent_defect_expiry", "profile_latent_defect_expiry",
            "profile_lease_commencement", "profile_lease_anniversary", "profile_lease_termination",
            "profile_building_type", "profile_building_zone", "profile_site_area", "profile_gross_area"};
    private static final String[] CONTACT_KEYS = {"contact_name", "contact_surname", "contact_company",
            "contact_email", "contact_cell", "contact_specialty", "contact_created_date"};
    private static final String[] SCHEDULE_KEYS = {"id", "title", "description", "frequency", "reminder_time",
            "next_reminder", "reminder_cron_time", "users_list", "doc_url"};
    private static final String[] INCIDENT_FIELDS = {"category", "latitude", "longitude", "message", "contacts",
            "clientId", "accountCode", "cellNumber"};

    private final File seed;
    private HttpServer server;
    private ExecutorService executor;
    private JsonObject data;
    private int lastSosId;

    /** One request: its form fields, the api key header and the uploaded file, if any. */
    private static class Request {
        Map<String, String> params = new HashMap<>();
        String apiKey = "";
        String fileName = null;
        long fileSize = 0;

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private WebServiceStandIn(File seed) {
        this.seed = seed;
    }

    public static WebServiceStandIn start(int port, File seed) {
        WebServiceStandIn standIn = new WebServiceStandIn(seed);
        standIn.reset();
        try {
            standIn.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        standIn.executor = Executors.newFixedThreadPool(4);
        standIn.server.setExecutor(standIn.executor);
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed file, so the data is a fresh copy of the seed. */
    public synchronized void reset() {
        try {
            data = JsonParser.parseString(Files.readString(seed.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        lastSosId = highestSosId();
    }

    /** The live in-memory data. */
    public synchronized JsonObject data() {
        return data;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        start(port, seed);
        System.out.println("Web service stand-in listening on http://localhost:" + port + "/ (seed " + seed + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                JsonObject reply;
                try {
                    Request request = readRequest(exchange);
                    synchronized (this) {
                        reply = api(path.substring("/api/".length()), request);
                    }
                } catch (Exception e) {
                    reply = fail("Server error: " + e);
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply));
            } else if (path.equals("/bulletin")) {
                String html;
                synchronized (this) {
                    html = bulletinHtml(queryParams(exchange).get("id"));
                }
                sendHtml(exchange, html);
            } else if (path.startsWith("/pages/")) {
                String html;
                synchronized (this) {
                    html = pageHtml(path.substring("/pages/".length()));
                }
                sendHtml(exchange, html);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        if (html == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body><p>Not found</p></body></html>");
        } else {
            send(exchange, 200, "text/html; charset=utf-8", html);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Query string fields, then the body's form fields (url-encoded or multipart). */
    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.params.putAll(queryParams(exchange));
        // Headers are looked up case-insensitively, so this finds both "ApiKey" and "apiKey".
        String key = exchange.getRequestHeaders().getFirst("ApiKey");
        request.apiKey = key == null ? "" : key.trim();

        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            readMultipart(body, headerParam(type, "boundary"), request);
        } else if (body.length > 0) {
            String charset = headerParam(type, "charset");
            Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
            request.params.putAll(parseForm(new String(body, StandardCharsets.ISO_8859_1), cs));
        }
        return request;
    }

    private static Map<String, String> queryParams(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query == null ? new HashMap<>() : parseForm(query, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text, Charset charset) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
        return fields;
    }

    /** A parameter of a header value, e.g. boundary or charset of Content-Type; null when absent. */
    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i);\\s*" + name + "=(\"[^\"]*\"|[^;\\r\\n]*)").matcher(header);
        if (!m.find()) {
            return null;
        }
        String value = m.group(1).trim();
        return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    /** Text parts become fields; of a file part only its name and size are kept. */
    private static void readMultipart(byte[] body, String boundary, Request request) {
        if (boundary == null) {
            return;
        }
        // ISO-8859-1 maps each byte to one char, so offsets and sizes stay those of the bytes.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = raw.split(Pattern.quote("--" + boundary));
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("--")) {
                break; // closing delimiter
            }
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                if (!fileName.isEmpty()) {
                    request.fileName = fileName;
                    request.fileSize = content.length();
                }
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- calls

    private JsonObject api(String call, Request r) {
        // Calls that work without a user
        switch (call) {
            case "login":
                return login(r);
            case "register":
                return register(r);
            case "getCommunities":
                return getCommunities(userByKey(r.apiKey), r);
            case "registerToken":
                return registerToken(userByKey(r.apiKey), r);
            default:
                break;
        }
        boolean known = switch (call) {
            case "registerPromo", "updateCommunity", "updateMobile", "getUserData", "getBuildingProfile",
                    "getBuildingProfileByLandlord", "getBroadcastMessages", "getDocumentsByCategory",
                    "getBuildingContactsByTeams", "getSchedules", "getReminders", "getReportTypes",
                    "reportIncident", "addSOS", "editSOS", "deleteSOS", "updateProfile", "changePassword" -> true;
            default -> false;
        };
        if (!known) {
            return fail("Unknown call");
        }
        JsonObject user = userByKey(r.apiKey);
        if (user == null) {
            return fail("Invalid API key");
        }
        return switch (call) {
            case "registerPromo" -> registerPromo(user, r);
            case "updateCommunity" -> updateCommunity(user, r);
            case "updateMobile" -> updateMobile(user, r);
            case "getUserData" -> withUser(ok("User data"), user);
            case "getBuildingProfile" -> getBuildingProfile(user);
            case "getBuildingProfileByLandlord" -> getBuildingProfileByLandlord(r);
            case "getBroadcastMessages" -> getBroadcastMessages(user, r);
            case "getDocumentsByCategory" -> getDocumentsByCategory(user);
            case "getBuildingContactsByTeams" -> getBuildingContactsByTeams(user);
            case "getSchedules" -> getSchedules(user, false);
            case "getReminders" -> getSchedules(user, true);
            case "getReportTypes" -> getReportTypes(user, r);
            case "reportIncident" -> reportIncident(user, r);
            case "addSOS" -> addSOS(user, r);
            case "editSOS" -> editSOS(user, r);
            case "deleteSOS" -> deleteSOS(user, r);
            case "updateProfile" -> updateProfile(user, r);
            default -> changePassword(user, r);
        };
    }

    private JsonObject login(Request r) {
        String email = r.get("email").trim();
        String password = r.get("password");
        if (email.isEmpty() || password.isEmpty()) {
            return fail("Email and password are required");
        }
        JsonObject user = userByEmail(email);
        if (user == null || !str(user, "password").equals(password)
                || (!r.get("clientID").isEmpty() && !str(user, "clientID").equals(r.get("clientID")))) {
            return fail("Invalid email or password");
        }
        return loginReply(user, "Login successful");
    }

    private JsonObject register(Request r) {
        boolean isFb = r.get("is_fb").equals("1");
        String fbId = r.get("fb_id").trim();
        if (isFb) {
            if (fbId.isEmpty()) {
                return fail("Facebook id is required");
            }
            // A known Facebook id signs that user in.
            for (JsonElement e : users()) {
                if (str(e.getAsJsonObject(), "fb_id").equals(fbId)) {
                    return loginReply(e.getAsJsonObject(), "Login successful");
                }
            }
        }
        String firstname = r.get("firstname").trim();
        String lastname = r.get("lastname").trim();
        String email = r.get("email").trim();
        if (firstname.isEmpty() || lastname.isEmpty() || email.isEmpty()) {
            return fail("First name, last name and email are required");
        }
        if (!isFb && r.get("password").isEmpty()) {
            return fail("Password is required");
        }
        if (userByEmail(email) != null) {
            return fail("Email already registered");
        }
        String clientID = r.get("clientID");
        JsonObject user = new JsonObject();
        user.addProperty("apiKey", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("clientID", clientID);
        user.addProperty("firstname", firstname);
        user.addProperty("lastname", lastname);
        user.addProperty("email", email);
        user.addProperty("password", isFb ? "" : r.get("password"));
        user.addProperty("mobile", r.get("mobile").trim());
        user.addProperty("promo", "");
        user.addProperty("fb_id", isFb ? fbId : "");
        user.addProperty("isLandlord", "false");
        user.addProperty("status", "1");
        user.addProperty("comID", "0");
        user.addProperty("comName", "");
        // A new user belongs to all of the client's communities.
        JsonArray communities = new JsonArray();
        for (JsonObject community : clientCommunities(clientID)) {
            communities.add(str(community, "id"));
        }
        user.add("communities", communities);
        user.add("alerts", new JsonArray());
        user.add("sos", new JsonArray());
        user.add("contacts", new JsonArray());
        users().add(user);
        return loginReply(user, "Registration successful");
    }

    /**
     * The activation code is a licence check, and the stand-in holds no valid codes: every code is
     * refused. The codes the app sends are kept under the user, so a test can see what arrived.
     */
    private JsonObject registerPromo(JsonObject user, Request r) {
        if (r.params.containsKey("promo")) {
            list(user, "activationAttempts").add(r.get("promo"));
        }
        return fail("Invalid activation code");
    }

    private JsonObject getCommunities(JsonObject user, Request r) {
        String clientID = r.get("clientID");
        if (clientID.isEmpty() && user != null) {
            clientID = str(user, "clientID");
        }
        JsonArray list = new JsonArray();
        for (JsonObject community : user == null ? clientCommunities(clientID) : userCommunities(user)) {
            if (str(community, "clientID").equals(clientID)) {
                list.add(pick(community, "id", "name"));
            }
        }
        JsonObject reply = ok("Communities");
        reply.add("data", list);
        return reply;
    }

    private JsonObject updateCommunity(JsonObject user, Request r) {
        String comID = r.get("comID");
        for (JsonObject community : userCommunities(user)) {
            if (str(community, "id").equals(comID)
                    && (r.get("clientID").isEmpty() || str(community, "clientID").equals(r.get("clientID")))) {
                user.addProperty("comID", comID);
                user.addProperty("comName", str(community, "name"));
                return ok("Community updated");
            }
        }
        return fail("Unknown community");
    }

    private JsonObject updateMobile(JsonObject user, Request r) {
        String mobile = r.get("mobile").trim();
        if (mobile.isEmpty()) {
            return fail("Mobile number is required");
        }
        user.addProperty("mobile", mobile);
        return ok("Mobile number updated");
    }

    private JsonObject getBuildingProfile(JsonObject user) {
        JsonObject community = currentCommunity(user);
        if (community == null) {
            return fail("No community chosen");
        }
        JsonArray list = new JsonArray();
        list.add(pick(community.getAsJsonObject("profile"), PROFILE_KEYS));
        JsonObject reply = ok("Building profile");
        reply.add("data", list);
        return reply;
    }

    private JsonObject getBuildingProfileByLandlord(Request r) {
        String code = r.get("code").trim();
        JsonObject building = null;
        for (JsonElement e : data.getAsJsonArray("communities")) {
            if (!code.isEmpty() && str(e.getAsJsonObject(), "landlordCode").equals(code)) {
                building = e.getAsJsonObject();
            }
        }
        if (building == null) {
            return fail("Invalid landlord code");
        }
        JsonObject landlord = userByEmail(r.get("email").trim());
        if (landlord == null) {
            return fail("Unknown email");
        }
        landlord.addProperty("isLandlord", "true");
        JsonArray list = new JsonArray();
        list.add(pick(building.getAsJsonObject("profile"), PROFILE_KEYS));
        JsonObject reply = ok("Landlord authenticated");
        reply.add("profileData", list);
        return reply;
    }

    private JsonObject getBroadcastMessages(JsonObject user, Request r) {
        JsonObject community = requestedCommunity(user, r);
        if (community == null) {
            return fail(namesNoCommunity(r) ? "No community chosen" : "Unknown community");
        }
        JsonObject reply = ok("Broadcast messages");
        reply.add("result", pickAll(community.getAsJsonArray("bulletins"),
                "id", "type", "message", "messageHTML", "timestamp", "mode"));
        return reply;
    }

    private JsonObject getDocumentsByCategory(JsonObject user) {
        JsonObject community = currentCommunity(user);
        if (community == null) {
            return fail("No community chosen");
        }
        JsonArray categories = new JsonArray();
        for (JsonElement c : community.getAsJsonArray("documents")) {
            JsonArray subs = new JsonArray();
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sub")) {
                JsonObject sub = pick(s.getAsJsonObject(), "title");
                sub.add("sub", pickAll(s.getAsJsonObject().getAsJsonArray("sub"), "id", "title", "description", "doc_url"));
                subs.add(sub);
            }
            JsonObject category = pick(c.getAsJsonObject(), "title");
            category.add("sub", subs);
            categories.add(category);
        }
        JsonObject reply = ok("Documents");
        reply.add("data", categories);
        return reply;
    }

    private JsonObject getBuildingContactsByTeams(JsonObject user) {
        JsonObject community = currentCommunity(user);
        if (community == null) {
            return fail("No community chosen");
        }
        JsonArray teams = new JsonArray();
        for (JsonElement t : community.getAsJsonArray("teams")) {
            JsonObject team = pick(t.getAsJsonObject(), "title");
            team.add("sub", pickAll(t.getAsJsonObject().getAsJsonArray("sub"), CONTACT_KEYS));
            teams.add(team);
        }
        JsonObject reply = ok("Contacts");
        reply.add("data", teams);
        return reply;
    }

    /** Schedules: next reminder today or later. Reminders: last sent (reminder_cron_time) before now. */
    private JsonObject getSchedules(JsonObject user, boolean reminders) {
        JsonObject community = currentCommunity(user);
        if (community == null) {
            return fail("No community chosen");
        }
        LocalDateTime now = LocalDateTime.now();
        JsonArray list = new JsonArray();
        for (JsonElement e : community.getAsJsonArray("schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            LocalDateTime when = parseDateTime(str(schedule, reminders ? "reminder_cron_time" : "next_reminder"));
            boolean wanted = when != null && (reminders
                    ? when.isBefore(now)
                    : !when.toLocalDate().isBefore(LocalDate.now()));
            if (wanted) {
                list.add(pick(schedule, SCHEDULE_KEYS));
            }
        }
        JsonObject reply = ok(reminders ? "Reminders" : "Schedules");
        reply.add("data", list);
        return reply;
    }

    private JsonObject getReportTypes(JsonObject user, Request r) {
        JsonObject community = requestedCommunity(user, r);
        if (community == null) {
            return fail(namesNoCommunity(r) ? "No community chosen" : "Unknown community");
        }
        JsonObject reply = ok("Report types");
        reply.add("data", pickAll(community.getAsJsonArray("reportTypes"), "id", "title"));
        return reply;
    }

    private JsonObject reportIncident(JsonObject user, Request r) {
        JsonObject community = currentCommunity(user);
        if (community == null) {
            return fail("No community chosen");
        }
        boolean knownType = false;
        for (JsonElement t : community.getAsJsonArray("reportTypes")) {
            knownType |= str(t.getAsJsonObject(), "id").equals(r.get("category"));
        }
        if (!knownType) {
            return fail("Unknown incident type");
        }
        JsonObject report = new JsonObject();
        report.addProperty("comID", str(community, "id"));
        for (String field : INCIDENT_FIELDS) {
            if (r.params.containsKey(field)) {
                report.addProperty(field, r.get(field));
            }
        }
        if (r.fileName != null) {
            report.addProperty("file", r.fileName);
            report.addProperty("fileSize", r.fileSize);
        }
        list(user, "incidents").add(report);
        return ok("Incident reported");
    }

    private JsonObject addSOS(JsonObject user, Request r) {
        String title = r.get("title").trim();
        String contact = r.get("contact").trim();
        if (title.isEmpty() || contact.isEmpty()) {
            return fail("Name and number are required");
        }
        lastSosId = Math.max(lastSosId, highestSosId()) + 1;
        JsonObject sos = new JsonObject();
        sos.addProperty("id", String.valueOf(lastSosId));
        sos.addProperty("name", title);
        sos.addProperty("contact", contact);
        list(user, "sos").add(sos);
        JsonObject reply = ok("SOS added");
        reply.addProperty("sid", lastSosId);
        return reply;
    }

    private JsonObject editSOS(JsonObject user, Request r) {
        JsonObject sos = sosById(user, r.get("sid"));
        if (sos == null) {
            return fail("Unknown SOS");
        }
        String title = r.get("title").trim();
        String contact = r.get("contact").trim();
        if (title.isEmpty() || contact.isEmpty()) {
            return fail("Name and number are required");
        }
        sos.addProperty("name", title);
        sos.addProperty("contact", contact);
        return ok("SOS updated");
    }

    private JsonObject deleteSOS(JsonObject user, Request r) {
        JsonObject sos = sosById(user, r.get("sid"));
        if (sos == null) {
            return fail("Unknown SOS");
        }
        list(user, "sos").remove(sos);
        return ok("SOS deleted");
    }

    private JsonObject registerToken(JsonObject user, Request r) {
        String token = r.get("key").trim();
        if (token.isEmpty()) {
            return fail("Token is required");
        }
        JsonArray tokens = user == null ? list(data, "tokens") : list(user, "tokens");
        // The same token registered again replaces its earlier entry.
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (str(tokens.get(i).getAsJsonObject(), "token").equals(token)) {
                tokens.remove(i);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("token", token);
        entry.addProperty("type", r.get("type"));
        entry.addProperty("clientID", r.get("clientID"));
        tokens.add(entry);
        return ok("Token saved");
    }

    private JsonObject updateProfile(JsonObject user, Request r) {
        String firstname = r.get("firstname").trim();
        String lastname = r.get("lastname").trim();
        String email = r.get("email").trim();
        if (firstname.isEmpty() || lastname.isEmpty() || email.isEmpty()) {
            return fail("First name, last name and email are required");
        }
        JsonObject other = userByEmail(email);
        if (other != null && other != user) {
            return fail("Email already registered");
        }
        user.addProperty("firstname", firstname);
        user.addProperty("lastname", lastname);
        user.addProperty("email", email);
        if (r.params.containsKey("mobile")) {
            user.addProperty("mobile", r.get("mobile").trim());
        }
        return withUser(ok("Profile updated"), user);
    }

    private JsonObject changePassword(JsonObject user, Request r) {
        if (!str(user, "password").equals(r.get("old_password"))) {
            return fail("Current password is incorrect");
        }
        if (r.get("new_password").isEmpty()) {
            return fail("New password is required");
        }
        user.addProperty("password", r.get("new_password"));
        return ok("Password changed");
    }

    // ---------------------------------------------------------------- pages

    /** The message's HTML, or its text when it has none; null when the id is unknown. */
    private String bulletinHtml(String id) {
        for (JsonElement c : data.getAsJsonArray("communities")) {
            for (JsonElement b : c.getAsJsonObject().getAsJsonArray("bulletins")) {
                JsonObject message = b.getAsJsonObject();
                if (id != null && str(message, "id").equals(id)) {
                    String html = str(message, "messageHTML");
                    return html.isEmpty() ? "<p>" + escape(str(message, "message")) + "</p>" : html;
                }
            }
        }
        return null;
    }

    private String pageHtml(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (!pages.has(name)) {
            return null;
        }
        JsonObject page = pages.getAsJsonObject(name);
        String title = escape(str(page, "title"));
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1>\n<p>" + escape(str(page, "text")) + "</p></body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray users() {
        return data.getAsJsonArray("users");
    }

    private JsonObject userByKey(String apiKey) {
        for (JsonElement e : users()) {
            if (!apiKey.isEmpty() && str(e.getAsJsonObject(), "apiKey").equals(apiKey)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : users()) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> clientCommunities(String clientID) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("communities")) {
            if (str(e.getAsJsonObject(), "clientID").equals(clientID)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The communities of the user's client that the user belongs to, in stored order. */
    private List<JsonObject> userCommunities(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray memberOf = list(user, "communities");
        for (JsonObject community : clientCommunities(str(user, "clientID"))) {
            if (memberOf.contains(community.get("id"))) {
                list.add(community);
            }
        }
        return list;
    }

    /**
     * The chosen community; with none chosen, the only community the user belongs to (the app
     * takes a single community as chosen without telling the server); else null.
     */
    private JsonObject currentCommunity(JsonObject user) {
        List<JsonObject> communities = userCommunities(user);
        for (JsonObject community : communities) {
            if (str(community, "id").equals(str(user, "comID"))) {
                return community;
            }
        }
        return communities.size() == 1 ? communities.get(0) : null;
    }

    /** The community named by the comID field (of the clientID's, when given); "0" or none: the user's own. */
    private JsonObject requestedCommunity(JsonObject user, Request r) {
        String comID = r.get("comID").trim();
        if (namesNoCommunity(r)) {
            return currentCommunity(user);
        }
        for (JsonElement e : data.getAsJsonArray("communities")) {
            JsonObject community = e.getAsJsonObject();
            if (str(community, "id").equals(comID)
                    && (r.get("clientID").isEmpty() || str(community, "clientID").equals(r.get("clientID")))) {
                return community;
            }
        }
        return null;
    }

    private static boolean namesNoCommunity(Request r) {
        String comID = r.get("comID").trim();
        return comID.isEmpty() || comID.equals("0");
    }

    private JsonObject sosById(JsonObject user, String sid) {
        for (JsonElement e : list(user, "sos")) {
            if (str(e.getAsJsonObject(), "id").equals(sid.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private int highestSosId() {
        int highest = 0;
        for (JsonElement u : users()) {
            for (JsonElement s : list(u.getAsJsonObject(), "sos")) {
                try {
                    highest = Math.max(highest, Integer.parseInt(str(s.getAsJsonObject(), "id")));
                } catch (NumberFormatException ignored) {
                    // ids that are not numbers do not count
                }
            }
        }
        return highest;
    }

    /** The array under key, created when missing. */
    private static JsonArray list(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static LocalDateTime parseDateTime(String text) {
        try {
            return LocalDateTime.parse(text.trim(), DATE_TIME);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- reply helpers

    /** The value as a string; "" when missing or null. */
    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A copy with just these keys: arrays copied, everything else as a string ("" when missing). */
    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            JsonElement value = source.get(key);
            if (value != null && value.isJsonArray()) {
                copy.add(key, value.deepCopy());
            } else {
                copy.addProperty(key, str(source, key));
            }
        }
        return copy;
    }

    private static JsonArray pickAll(JsonArray source, String... keys) {
        JsonArray copy = new JsonArray();
        if (source != null) {
            for (JsonElement e : source) {
                copy.add(pick(e.getAsJsonObject(), keys));
            }
        }
        return copy;
    }

    /** The user as the app sees it: with none chosen, the community currentCommunity gives is named. */
    private JsonObject withUser(JsonObject reply, JsonObject user) {
        JsonObject returned = pick(user, USER_KEYS);
        JsonObject community = currentCommunity(user);
        if (community != null) {
            returned.addProperty("comID", str(community, "id"));
            returned.addProperty("comName", str(community, "name"));
        }
        reply.add("user", returned);
        return reply;
    }

    private JsonObject loginReply(JsonObject user, String message) {
        JsonObject reply = withUser(ok(message), user);
        reply.add("alerts", pickAll(list(user, "alerts"), "id", "title", "msg", "p_contact", "s_contact", "type"));
        reply.add("sos", pickAll(list(user, "sos"), "id", "name", "contact"));
        reply.add("contacts", pickAll(list(user, "contacts"), "id", "name", "mobile", "home", "address", "email"));
        return reply;
    }

    private static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", true);
        reply.addProperty("message", message);
        return reply;
    }
}
