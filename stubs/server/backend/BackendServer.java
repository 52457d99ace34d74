/*
 * A stand-in for the app's backend server, written for local runs and tests.
 *
 * It answers the endpoints the parent app calls under /ssmapi1227/ (plus /ssmapi1023/api_update_user.do)
 * and the question pages under /ssm1120/mobile/, working from a JSON data file held in memory (the file
 * itself is never written back). Portrait images come from the "portraits" folder next to the data file;
 * uploaded files go to a temp folder ("uploads") that stop() deletes.
 *
 * Report item types (the app's ScoreListItem / CuoWuCountListItem):
 *   scoreList   item: {task_id:int, task_name:String, answer_num:int, right_num:int, score:int (percent)}
 *   cuowu_count item: {knowledgeId:int, knowledgeName:String, wrong_count:int}
 *   naduList is always an empty array.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    private static final String JSON_TYPE = "application/json;charset=utf-8";
    private static final String HTML_TYPE = "text/html;charset=utf-8";
    /** The fields of the app's CourseListVo. */
    private static final String[] COURSE_FIELDS = ("Lat lng course_pic user_name sum_buyer version_name sum_lower"
            + " grade_name id student_group course_type_id area_name user_id subject_name course_type_name student_num"
            + " course_state_id course_name course_state mode_name sum_course cost discount end_time teacher_book_id"
            + " create_time start_time course_location class_mode_id introduction").split(" ");
    private static final Map<String, String> IMAGE_TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp");
    private static final Map<String, String> STATE_NAMES = Map.of("4", "待开课", "5", "进行中", "6", "已完成", "7", "已取消");
    private static final Map<String, String> TYPE_NAMES = Map.of("1", "一对一", "2", "班组课程");
    /** Report periods in days for type 0 week, 1 month, 2 term, 3 year; type 4 (all) has no limit. */
    private static final int[] PERIOD_DAYS = {7, 30, 182, 365};

    /** The loaded state; handlers read and change it under a lock, tests may read it. */
    public JsonObject data;
    /** Temp folder holding uploaded files (deleted by stop()). */
    public final Path uploads;

    private final Path portraits;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Object lock = new Object();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Req, Object>> api = new HashMap<>();
    private int uploadSeq;

    /** A parsed request: parameters from query, form body or multipart fields, and multipart files. */
    private static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private record Part(String name, String filename, byte[] bytes) {
    }

    private record Reply(int status, String type, byte[] body) {
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java backend.BackendServer <port> <data.json>");
            System.exit(2);
        }
        BackendServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.getPort() + "/ (data "
                + Paths.get(args[1]).toAbsolutePath() + ")");
    }

    public static BackendServer start(int port, Path dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    private BackendServer(int port, Path dataFile) throws IOException {
        Path file = dataFile.toAbsolutePath();
        data = JsonParser.parseString(Files.readString(file, UTF_8)).getAsJsonObject();
        portraits = file.getParent().resolve("portraits");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        uploads = Files.createTempDirectory("backend-uploads");
        registerApi();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The port actually bound (useful when started on port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try (Stream<Path> walk = Files.walk(uploads)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // best effort
        }
    }

    /** Endpoints under /ssmapi1227/; each runs under the lock and returns a JsonElement or a Reply. */
    private void registerApi() {
        api.put("parent_api_login.do", this::login);
        api.put("api_register.do", this::register);
        api.put("api_third_login.do", this::thirdLogin);
        api.put("api_reset_passwd.do", this::resetPasswd);
        api.put("bind_Child_user.do", this::bindChild);
        api.put("api_get_user.do", this::getUser);
        api.put("api_get_child_user.do", this::getChildUser);
        api.put("api_update_user.do", this::updateUser);
        api.put("upload_portrait.do", this::uploadPortrait);
        api.put("list_student_table.do", this::listTable);
        api.put("update_course_table_state.do", this::updateTable);
        api.put("query_student_order.do", this::queryOrders);
        api.put("query_order_by_id.do", this::orderById);
        api.put("list_task_by_student.do", this::listTasks);
        api.put("list_lesson.do", this::listLessons);
        api.put("listTeacherByStudentId.do", this::listTeachers);
        api.put("list_subject_task.do", r -> copyAll("subjects", null, null, "subjectId", "subjectName"));
        api.put("list_grade_task.do", r -> copyAll("grades", "subjectId", r.p("subjectId"), "gradeId", "gradeName"));
        api.put("list_edition_task.do", r -> copyAll("editions", "gradeId", r.p("gradeId"), "id", "name"));
        api.put("list_konwlege_chapter.do", this::listKnowledge);
        api.put("insert_collection.do", this::insertCollection);
        api.put("delete_collection.do", this::deleteCollection);
        api.put("query_collected_teachers.do", this::queryCollection);
        api.put("insert_error_shiti.do", this::insertErrorShiti);
        api.put("query_student_report.do", this::studentReport);
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException | IOException e) {
            reply = jsonReply(500, obj("error", String.valueOf(e)));
        }
        try (ex) {
            send(ex, reply);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req req = readRequest(ex);
        Function<Req, Object> endpoint = null;
        if (path.startsWith("/ssmapi1227/")) {
            endpoint = api.get(path.substring("/ssmapi1227/".length()));
        } else if (path.equals("/ssmapi1023/api_update_user.do")) {
            endpoint = this::updateUser;
        } else if (path.equals("/ssm1120/mobile/listBadShiti.do")) {
            endpoint = r -> questionList(r, "bad");
        } else if (path.equals("/ssm1120/mobile/listGoodShiti.do")) {
            endpoint = r -> questionList(r, "good");
        } else if (path.equals("/ssm1120/mobile/shiti.do")) {
            endpoint = this::questionPage;
        }
        if (endpoint != null) {
            Object result;
            synchronized (lock) {
                result = endpoint.apply(req);
            }
            return result instanceof Reply ? (Reply) result : jsonReply(200, (JsonElement) result);
        }
        Reply image = fileReply(path);
        return image != null ? image : jsonReply(404, obj("error", "not found: " + path));
    }

    /** Query parameters, plus multipart fields and files of a POST. */
    private Req readRequest(HttpExchange ex) throws IOException {
        Req req = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        if (!ex.getRequestMethod().equals("POST")) {
            return req;
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            String boundary = headerParam(ex.getRequestHeaders().getFirst("Content-Type"), "boundary");
            if (boundary != null) {
                parseMultipart(body, boundary, req);
            }
        }
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Reads a parameter such as boundary=... or name="..." out of a header value. */
    private static String headerParam(String header, String name) {
        if (header == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            while (pos < body.length && (body[pos] == '\r' || body[pos] == '\n')) {
                pos++;
            }
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, UTF_8);
            int start = headersEnd + headerEnd.length;
            int end = indexOf(body, nextDelimiter, start);
            if (end < 0) {
                break;
            }
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            byte[] bytes = Arrays.copyOfRange(body, start, end);
            if (filename != null) {
                req.files.add(new Part(name == null ? "" : name, filename, bytes));
            } else if (name != null) {
                req.params.put(name, new String(bytes, UTF_8));
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply jsonReply(int status, JsonElement body) {
        return new Reply(status, JSON_TYPE, gson.toJson(body).getBytes(UTF_8));
    }

    private static Reply htmlReply(int status, String html) {
        return new Reply(status, HTML_TYPE, html.getBytes(UTF_8));
    }

    /** Serves the file named by the last path segment from the portraits folder, else the uploads folder. */
    private Reply fileReply(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (Path dir : new Path[]{portraits, uploads}) {
            Path file = dir.resolve(name);
            if (Files.isRegularFile(file)) {
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                return new Reply(200, IMAGE_TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(file));
            }
        }
        return null;
    }

    // ---- data helpers

    private JsonArray arr(String key) {
        JsonElement e = data.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray created = new JsonArray();
            data.add(key, created);
            return created;
        }
        return e.getAsJsonArray();
    }

    private List<JsonObject> rows(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** First row of data[key] whose field equals value; null when none matches or value is empty. */
    private JsonObject find(String key, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject o : rows(key)) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds an object from key, value pairs; values may be String, Number or JsonElement. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject rst(boolean ok) {
        return obj("rst", ok ? "true" : "false");
    }

    /** Next free numeric id over the given field of the given arrays. */
    private String nextId(String field, String... keys) {
        int max = 0;
        for (String key : keys) {
            for (JsonObject o : rows(key)) {
                max = Math.max(max, toInt(str(o, field)));
            }
        }
        return String.valueOf(max + 1);
    }

    /** Rows of data[key] whose student_id is the child's uid (none when child is null). */
    private List<JsonObject> rowsOf(String key, JsonObject child) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows(key)) {
            if (child != null && str(o, "student_id").equals(str(child, "uid"))) {
                list.add(o);
            }
        }
        return list;
    }

    private static String typeName(JsonObject course) {
        return TYPE_NAMES.getOrDefault(str(course, "course_type_id"), "");
    }

    /** A child's uid names that child; a parent's uid names the child bound to that parent. */
    private JsonObject resolveChild(String id) {
        JsonObject child = find("children", "uid", id);
        if (child == null) {
            JsonObject parent = find("parents", "uid", id);
            child = parent == null ? null : find("children", "uid", str(parent, "child_uid"));
        }
        return child;
    }

    private static int pageSize(String s) {
        return toInt(s) > 0 ? toInt(s) : 10;
    }

    /** Sorts by id and returns page pageNumber (1-based; below 1 counts as 1) of pageSize rows (default 10). */
    private static JsonArray page(List<JsonObject> all, String pageSize, String pageNumber) {
        all.sort(Comparator.comparingInt(o -> toInt(str(o, "id"))));
        int size = pageSize(pageSize);
        long from = (long) (Math.max(toInt(pageNumber), 1) - 1) * size;
        JsonArray a = new JsonArray();
        all.stream().skip(from).limit(size).forEach(a::add);
        return a;
    }

    /** Copies the given fields (keeping their JSON types) of the rows of data[key] whose filterField matches. */
    private JsonArray copyAll(String key, String filterField, String filterValue, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows(key)) {
            if (filterField != null && !str(o, filterField).equals(filterValue)) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String f : fields) {
                item.add(f, o.has(f) ? o.get(f).deepCopy() : new JsonPrimitive(""));
            }
            out.add(item);
        }
        return out;
    }

    private String store(Part part, String prefix) {
        String original = part.filename().replace('\\', '/');
        original = original.substring(original.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        String name = prefix + (++uploadSeq) + "_" + original.substring(Math.max(0, original.length() - 60));
        try {
            Files.write(uploads.resolve(name), part.bytes());
        } catch (IOException e) {
            throw new IllegalStateException("cannot store upload " + name, e);
        }
        return name;
    }

    // ---- accounts

    private Object login(Req r) {
        JsonObject u = find("parents", "username", r.p("username"));
        if (u == null || !str(u, "passwd").equals(r.p("passwd"))) {
            return rst(false);
        }
        JsonObject child = find("children", "uid", str(u, "child_uid"));
        return obj("rst", "true", "uid", str(u, "uid"), "nickName", str(u, "nickName"), "portrait", str(u, "portrait"),
                "child_uid", str(child, "uid"), "child_name", str(child, "nickName"),
                "child_portrait", str(child, "portrait"));
    }

    private Object register(Req r) {
        String name = r.p("username");
        String passwd = r.p("passwd");
        if (name.isEmpty() || passwd.isEmpty()
                || find("parents", "username", name) != null || find("children", "username", name) != null) {
            return rst(false);
        }
        String uid = nextId("uid", "parents", "children");
        arr("parents").add(obj("uid", uid, "username", name, "passwd", passwd, "nickName", name, "portrait", "",
                "gender", "", "phone", "", "openid", "", "child_uid", "", "birthday", "", "email", "", "qqNumber", ""));
        return obj("rst", "true", "uid", uid);
    }

    private Object thirdLogin(Req r) {
        JsonObject u = find("parents", "openid", r.p("openid"));
        return u == null ? rst(false) : obj("rst", "true", "uid", str(u, "uid"));
    }

    private Object resetPasswd(Req r) {
        JsonObject u = find("parents", "username", r.p("username"));
        if (u == null) {
            u = find("children", "username", r.p("username"));
        }
        if (u == null || r.p("passwd").isEmpty()) {
            return rst(false);
        }
        u.addProperty("passwd", r.p("passwd"));
        return rst(true);
    }

    private Object bindChild(Req r) {
        JsonObject parent = find("parents", "uid", r.p("uid"));
        JsonObject child = find("children", "username", r.p("username"));
        if (parent == null || child == null || !str(child, "passwd").equals(r.p("passwd"))) {
            return rst(false);
        }
        parent.addProperty("child_uid", str(child, "uid"));
        return obj("rst", "true", "child_uid", str(child, "uid"), "child_name", str(child, "nickName"),
                "child_portrait", str(child, "portrait"));
    }

    private Object getUser(Req r) {
        JsonObject u = find("parents", "uid", r.p("uid"));
        return u == null ? obj("uid", "") : obj("uid", str(u, "uid"), "nickName", str(u, "nickName"), "portrait", str(u, "portrait"),
                "gender", str(u, "gender"), "phone", str(u, "phone"));
    }

    private Object getChildUser(Req r) {
        JsonObject c = resolveChild(r.p("uid"));
        return c == null ? obj("uid", "") : obj("uid", str(c, "uid"), "userName", str(c, "username"), "nickName", str(c, "nickName"),
                "portrait", str(c, "portrait"), "phone", str(c, "phone"), "grade", str(c, "grade"));
    }

    private Object updateUser(Req r) {
        JsonObject u = find("parents", "uid", r.p("uid"));
        u = u != null ? u : find("children", "uid", r.p("uid"));
        if (u == null) {
            return rst(false);
        }
        for (String key : new String[]{"nickName", "gender", "birthday", "email", "qqNumber"}) {
            if (r.params.containsKey(key)) {
                u.addProperty(key, r.p(key));
            }
        }
        return rst(true);
    }

    /** Stores the first file part; the portrait becomes the stored name, served at /ssmapi1227/<name>. */
    private Object uploadPortrait(Req r) {
        JsonObject u = find("parents", "uid", r.p("uid"));
        if (u == null || r.files.isEmpty()) {
            return rst(false);
        }
        Part part = r.files.get(0);
        String name = store(part, "portrait");
        u.addProperty("portrait", name);
        arr("portraitUploads").add(obj("uid", str(u, "uid"), "file", name, "original", part.filename()));
        return obj("rst", "true", "portrait", name);
    }

    // ---- timetable, orders, tasks, lessons

    private Object listTable(Req r) {
        JsonArray out = new JsonArray();
        JsonObject child = resolveChild(r.p("student_id"));
        for (JsonObject row : rowsOf("timetable", child)) {
            int code = 0;
            JsonElement hours = row.get("hours");
            if (hours != null && hours.isJsonArray()) {
                for (JsonElement h : hours.getAsJsonArray()) {
                    int hour = toInt(h.getAsString());
                    if (hour >= 8 && hour <= 18) {
                        code |= 1 << (17 - (hour - 8));
                    }
                }
            }
            out.add(obj("id", toInt(str(row, "id")), "course_id", toInt(str(row, "course_id")),
                    "week_day", toInt(str(row, "week_day")), "student_state_code", code));
        }
        return out;
    }

    private Object updateTable(Req r) {
        JsonObject child = resolveChild(r.p("student_id"));
        JsonObject row = find("timetable", "id", r.p("id"));
        int weekDay = toInt(r.p("week_day"));
        if (child == null || row == null || !str(row, "student_id").equals(str(child, "uid"))
                || weekDay < 1 || weekDay > 7) {
            return rst(false);
        }
        arr("changeRequests").add(obj("id", nextId("id", "changeRequests"), "student_id", str(child, "uid"),
                "row_id", str(row, "id"), "course_id", str(row, "course_id"), "week_day", weekDay));
        return rst(true);
    }

    private Object queryOrders(Req r) {
        JsonObject child = resolveChild(r.p("student_id"));
        String type = r.p("course_type_id");
        String state = r.p("state_id");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject order : rowsOf("orders", child)) {
            JsonObject course = find("courses", "id", str(order, "course_id"));
            if ((!type.isEmpty() && !str(course, "course_type_id").equals(type))
                    || (!state.isEmpty() && !str(order, "state_id").equals(state))) {
                continue;
            }
            JsonObject teacher = find("teachers", "uid", str(course, "teacher_uid"));
            String stateId = str(order, "state_id");
            matching.add(obj("id", str(order, "id"), "state_id", stateId,
                    "current_state", STATE_NAMES.getOrDefault(stateId, ""),
                    "course_type_name", typeName(course),
                    "course_name", str(course, "course_name"), "name", str(teacher, "name"),
                    "surplus_num", str(order, "surplus_num"), "mode_name", str(course, "mode_name")));
        }
        return page(matching, r.p("page_size"), r.p("now_size"));
    }

    /** The order's course with every field of the app's CourseListVo (all strings, "" when unknown). */
    private Object orderById(Req r) {
        JsonArray out = new JsonArray();
        JsonObject order = find("orders", "id", r.p("id"));
        JsonObject course = order == null ? null : find("courses", "id", str(order, "course_id"));
        if (course == null) {
            return out;
        }
        JsonObject item = new JsonObject();
        for (String f : COURSE_FIELDS) {
            item.addProperty(f, str(course, f));
        }
        item.addProperty("user_id", str(course, "teacher_uid"));
        item.addProperty("user_name", str(find("teachers", "uid", str(course, "teacher_uid")), "name"));
        item.addProperty("course_type_name", typeName(course));
        out.add(item);
        return out;
    }

    private static LocalDate parseDate(String s) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
        try {
            return m.find() ? LocalDate.of(toInt(m.group(1)), toInt(m.group(2)), toInt(m.group(3))) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object listTasks(Req r) {
        JsonObject child = resolveChild(r.p("student_id"));
        String subject = r.p("subject_id");
        LocalDate deadline = parseDate(r.p("deadline"));
        String state = r.p("state");
        LocalDate today = LocalDate.now();
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject task : rowsOf("tasks", child)) {
            JsonObject course = find("courses", "id", str(task, "course_id"));
            LocalDate due = today.plusDays(toInt(str(task, "dueInDays")));
            if ((!subject.isEmpty() && !str(course, "subject_id").equals(subject))
                    || (deadline != null && due.isAfter(deadline))
                    || (!state.isEmpty() && !str(find("orders", "id", str(task, "order_id")), "state_id").equals(state))) {
                continue;
            }
            JsonObject teacher = find("teachers", "uid", str(course, "teacher_uid"));
            matching.add(obj("id", str(task, "id"), "task_name", str(task, "task_name"),
                    "course_name", str(course, "course_name"), "name", str(teacher, "name"),
                    "start_lesson_num", toInt(str(task, "start_lesson_num")), "exercise_num", str(task, "exercise_num"),
                    "total_score", toInt(str(task, "total_score")), "state", str(task, "state"),
                    "deadline", due.toString()));
        }
        return page(matching, r.p("page_size"), r.p("now_size"));
    }

    private Object listLessons(Req r) {
        JsonArray out = new JsonArray();
        JsonObject child = resolveChild(r.p("student_id"));
        for (JsonObject lesson : rows("lessons")) {
            JsonObject order = find("orders", "id", str(lesson, "order_id"));
            if (child == null || order == null || !str(order, "student_id").equals(str(child, "uid"))) {
                continue;
            }
            JsonObject course = find("courses", "id", str(order, "course_id"));
            out.add(obj("course_id", str(order, "course_id"), "order_id", str(order, "id"),
                    "lesson_id", str(lesson, "lesson_id"), "start_lesson_num", str(lesson, "start_lesson_num"),
                    "end_lesson_num", str(lesson, "end_lesson_num"),
                    "course_type_name", typeName(course),
                    "surplus_num", str(order, "surplus_num"), "course_name", str(course, "course_name"),
                    "state", str(lesson, "state"), "student_id", str(child, "uid"),
                    "teaching_plan_id", str(lesson, "teaching_plan_id")));
        }
        return out;
    }

    /** The distinct teachers of the courses the child has orders for, in order of first appearance. */
    private Object listTeachers(Req r) {
        String id = r.params.containsKey("studentId") ? r.p("studentId") : r.p("student_id");
        JsonObject child = resolveChild(id);
        Set<String> uids = new LinkedHashSet<>();
        for (JsonObject order : rowsOf("orders", child)) {
            uids.add(str(find("courses", "id", str(order, "course_id")), "teacher_uid"));
        }
        JsonArray out = new JsonArray();
        for (String uid : uids) {
            JsonObject t = find("teachers", "uid", uid);
            if (t != null) {
                out.add(obj("uid", str(t, "uid"), "name", str(t, "name"), "portrait_url", str(t, "portrait_url")));
            }
        }
        return out;
    }

    private Object listKnowledge(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject k : rows("knowledge")) {
            boolean match = true;
            for (String key : new String[]{"subjectId", "gradeId", "editionId"}) {
                if (!r.p(key).isEmpty() && !str(k, key).equals(r.p(key))) {
                    match = false;
                }
            }
            if (match) {
                out.add(obj("knowledgeId", k.get("knowledgeId").deepCopy(), "knowledgeName", str(k, "knowledgeName")));
            }
        }
        return out;
    }

    // ---- collections and uploads

    /** Collection entries of uid holding courseId; type is checked only when given. */
    private List<JsonObject> collected(String uid, String courseId, String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : rows("collections")) {
            if (!uid.isEmpty() && str(c, "uid").equals(uid) && str(c, "field_id").equals(courseId)
                    && (type.isEmpty() || str(c, "type").equals(type))) {
                found.add(c);
            }
        }
        return found;
    }

    private Object insertCollection(Req r) {
        String uid = r.p("uid");
        String courseId = r.p("field_id");
        if (uid.isEmpty() || courseId.isEmpty()) {
            return rst(false);
        }
        String type = r.p("type").isEmpty() ? "2" : r.p("type");
        if (collected(uid, courseId, type).isEmpty()) {
            arr("collections").add(obj("uid", uid, "field_id", courseId, "type", type));
        }
        return rst(true);
    }

    private Object deleteCollection(Req r) {
        List<JsonObject> found = collected(r.p("uid"), r.p("id"), r.p("collection_id"));
        found.forEach(arr("collections")::remove);
        return rst(!found.isEmpty());
    }

    private Object queryCollection(Req r) {
        return rst(!collected(r.p("uid"), r.p("id"), r.p("collection_id")).isEmpty());
    }

    private Object insertErrorShiti(Req r) {
        if (r.p("knowledgeID").isEmpty() || r.p("uuid").isEmpty()) {
            return rst(false);
        }
        JsonArray files = new JsonArray();
        JsonArray parts = new JsonArray();
        for (Part part : r.files) {
            files.add(store(part, "error"));
            parts.add(part.name());
        }
        arr("errorUploads").add(obj("id", nextId("id", "errorUploads"), "knowledgeID", r.p("knowledgeID"),
                "error_type", r.p("error_type"), "test_type", r.p("test_type"), "uuid", r.p("uuid"),
                "files", files, "parts", parts));
        return rst(true);
    }

    // ---- learning report

    /** Computed from the child's answer records whose daysAgo lies inside the period (daysAgo <= period days). */
    private Object studentReport(Req r) {
        JsonObject child = resolveChild(r.p("student_id"));
        int type = toInt(r.p("type"));
        int maxDays = type >= 0 && type < PERIOD_DAYS.length ? PERIOD_DAYS[type] : Integer.MAX_VALUE;
        int answers = 0;
        int right = 0;
        Map<String, int[]> perTask = new LinkedHashMap<>();       // task id -> {answers, right}
        Map<String, Integer> wrongPerKnowledge = new LinkedHashMap<>();
        Set<String> knowledge = new LinkedHashSet<>();
        for (JsonObject a : rowsOf("answers", child)) {
            if (toInt(str(a, "daysAgo")) > maxDays) {
                continue;
            }
            boolean ok = "true".equals(str(a, "right"));
            answers++;
            right += ok ? 1 : 0;
            int[] t = perTask.computeIfAbsent(str(a, "task_id"), k -> new int[2]);
            t[0]++;
            t[1] += ok ? 1 : 0;
            String kid = str(a, "knowledgeId");
            knowledge.add(kid);
            if (!ok) {
                wrongPerKnowledge.merge(kid, 1, Integer::sum);
            }
        }
        JsonArray knowList = new JsonArray();
        for (String kid : knowledge) {
            knowList.add(obj("tid", toInt(kid), "knowledgeName", knowledgeName(kid)));
        }
        JsonArray scoreList = new JsonArray();
        for (Map.Entry<String, int[]> e : perTask.entrySet()) {
            int[] t = e.getValue();
            scoreList.add(obj("task_id", toInt(e.getKey()), "task_name", str(find("tasks", "id", e.getKey()), "task_name"),
                    "answer_num", t[0], "right_num", t[1], "score", t[1] * 100 / t[0]));
        }
        JsonArray wrong = new JsonArray();
        wrongPerKnowledge.forEach((kid, n) ->
                wrong.add(obj("knowledgeId", toInt(kid), "knowledgeName", knowledgeName(kid), "wrong_count", n)));
        return obj("student_id", child == null ? 0 : toInt(str(child, "uid")), "answerLever", level(answers, right),
                "anser_sum", answers, "right_sum", right, "task_sum", perTask.size(), "know_count", knowledge.size(),
                "knowList", knowList, "scoreList", scoreList, "naduList", new JsonArray(), "cuowu_count", wrong);
    }

    private String knowledgeName(String knowledgeId) {
        return str(find("knowledge", "knowledgeId", knowledgeId), "knowledgeName");
    }

    /** 0 no answers, 1 under 60% right, 2 under 75%, 3 under 90%, 4 otherwise (an int, as StudentByWeak reads it). */
    private static int level(int answers, int right) {
        if (answers == 0) {
            return 0;
        }
        int percent = right * 100 / answers;
        return percent < 60 ? 1 : percent < 75 ? 2 : percent < 90 ? 3 : 4;
    }

    // ---- question pages (HTML)

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String pageStart(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>\n<h3>" + esc(title) + "</h3>\n";
    }

    /** nowSize is the number of questions to skip (the app starts at 0), page_size the page length. */
    private Object questionList(Req r, String kind) {
        JsonObject child = resolveChild(r.p("student_id"));
        List<JsonObject> all = rowsOf("questions", child);
        all.removeIf(q -> !str(q, "kind").equals(kind));
        all.sort(Comparator.comparingInt(o -> toInt(str(o, "id"))));
        int size = pageSize(r.p("page_size"));
        int skip = Math.max(toInt(r.p("nowSize")), 0);
        StringBuilder html = new StringBuilder(pageStart(kind.equals("bad") ? "错题本" : "好题本"));
        html.append("<p><a href=\"javascript:control.onRefresh()\">刷新</a></p>\n<ul>\n");
        for (int i = skip; i < Math.min(all.size(), skip + size); i++) {
            JsonObject q = all.get(i);
            String target = "ssm1120/mobile/shiti.do?id=" + URLEncoder.encode(str(q, "id"), UTF_8);
            html.append("<li><a href=\"javascript:control.toshowShitiDetail('").append(esc(target)).append("')\">")
                    .append(esc(str(q, "title"))).append("</a></li>\n");
        }
        html.append("</ul>\n");
        if (skip >= all.size()) {
            html.append("<p>暂无题目</p>\n");
        }
        return htmlReply(200, html.append("</body></html>\n").toString());
    }

    private Object questionPage(Req r) {
        JsonObject q = find("questions", "id", r.p("id"));
        if (q == null) {
            return htmlReply(404, pageStart("题目不存在") + "</body></html>\n");
        }
        return htmlReply(200, pageStart(str(q, "title"))
                + "<p>" + (str(q, "kind").equals("bad") ? "错题" : "好题") + "</p>\n"
                + "<div class=\"content\">" + esc(str(q, "content")) + "</div>\n"
                + "<h4>答案</h4>\n<div class=\"answer\">" + esc(str(q, "answer")) + "</div>\n"
                + "<p><a href=\"javascript:control.onRefresh()\">刷新</a></p>\n</body></html>\n");
    }
}
