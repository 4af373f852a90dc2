package com.elnovia.fly.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (the real one cannot be had here): a small HTTP server on the
 * loopback interface that answers the app's 44 POST paths (see ../shared/ref/API.md) from state it
 * keeps in memory: users created at first login, SMS codes, sessions, certifications, training,
 * tasks and their status flow, enrollments, wallets in fen with flows, trade passwords, uploaded
 * images (served back by GET), messages for the state changes it makes. Reference data no app call
 * creates (task areas, extra services, training places, the version record, crop and aircraft names)
 * is read from {@code stubs/host/seed.json} (relative to the working directory, the project root).
 * <p>
 * Every reply is HTTP 200 with the envelope {@code {"code":int,"message":string,"data":string}},
 * {@code data} holding JSON text (the bare URL for single uploads, "" when there is nothing).
 * Codes: 1000 success, 1001 no valid session, 1005 error with a message, 1012 no deposit,
 * 2020 balance too low, 3005 no trade password set. Login sets the session cookie
 * {@code QFLYSID} (the JDK server spells the header {@code Set-cookie}); every path but the public
 * ones (SMS code, login, logout, version, areas, extra services, hall, task detail, training
 * places) needs it back in the {@code Cookie} header. Bodies may be form-urlencoded or
 * multipart/form-data; a value sent under the empty name (task detail's id, the payment password)
 * is read as {@code name ""}, whether it comes as {@code =value} or as a bare body. Requests are
 * served one at a time.
 * <p>
 * Public API for tests and RunApp:
 * <ul>
 * <li>{@link #start()} on a free loopback port, {@link #startAndPoint()} which also sets the system
 * property {@code qfly.api} to {@link #url()} ({@code http://127.0.0.1:PORT}), {@link #stop()}.</li>
 * <li>Operator steps: {@link #lastSmsCode(String)}, {@link #userId(String)},
 * {@link #approveFarmer(String)}, {@link #rejectFarmer(String, String)}, {@link #approvePilot(String)},
 * {@link #rejectPilot(String, String)}, {@link #approveTask(long)}, {@link #rejectTask(long, String)},
 * {@link #closeEnrollment(long)} (30 → 60), {@link #lastTaskId()}, {@link #taskStatus(long)},
 * {@link #credit(String, long)}, {@link #balance(String)},
 * {@link #setVersion(String, String, int)}. Users are named by mobile, tasks by id; a step that
 * does not apply throws IllegalArgumentException / IllegalStateException.</li>
 * </ul>
 */
public class BackendServer {

    private static final int OK = 1000;
    private static final int SESSION_TIMEOUT = 1001;
    private static final int ERROR = 1005;
    private static final int NO_DEPOSIT = 1012;
    private static final int NO_FUNDS = 2020;
    private static final int NO_TRADE_PASSWORD = 3005;
    private static final long DEPOSIT = 80000;
    private static final int HALL_PAGE = 10;
    private static final String COOKIE = "QFLYSID";
    private static final List<String> PUBLIC_PATHS = Arrays.asList("/api/sms/code/send", "/api/login",
            "/api/logout", "/api/version/getVersionInfo", "/api/route/task/manage/taskArea/queryAllJson",
            "/api/route/task/manage/extraService/queryJson", "/api/route/task/manage/task/hall",
            "/api/route/task/manage/task/detail", "/api/training/place/get");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final JsonObject seed;
    private JsonObject version;
    private HttpServer http;
    private String url;

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Map<Long, Task> tasks = new TreeMap<Long, Task>();
    private final List<Enrollment> enrollments = new ArrayList<Enrollment>();
    private final Map<Integer, Cert> farmerCerts = new HashMap<Integer, Cert>();
    private final Map<Integer, Cert> pilotCerts = new HashMap<Integer, Cert>();
    private final Map<Integer, Trainee> trainees = new HashMap<Integer, Trainee>();
    private final List<Flow> flows = new ArrayList<Flow>();
    private final List<Note> notes = new ArrayList<Note>();
    private final List<byte[]> images = new ArrayList<byte[]>();
    private final List<String> imageNames = new ArrayList<String>();
    private int nextUserId = 1;
    private long nextTaskId = 1;
    /** Ids of everything else (certifications, enrollments, messages, trade numbers). */
    private int nextId = 1;

    private BackendServer(JsonObject seed) {
        this.seed = seed;
        this.version = seed.getAsJsonObject("version");
    }

    /** Starts the stand-in on a free loopback port, with the seed data read from stubs/host/seed.json. */
    public static BackendServer start() {
        try {
            String text = new String(Files.readAllBytes(new File("stubs/host/seed.json").toPath()), StandardCharsets.UTF_8);
            final BackendServer server = new BackendServer(JsonParser.parseString(text).getAsJsonObject());
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.serve(exchange);
                }
            });
            server.http.start();
            server.url = "http://127.0.0.1:" + server.http.getAddress().getPort();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in", e);
        }
    }

    /** {@link #start()}, then points the app at it by setting the system property qfly.api to {@link #url()}. */
    public static BackendServer startAndPoint() {
        BackendServer server = start();
        System.setProperty("qfly.api", server.url());
        return server;
    }

    /** {@code http://127.0.0.1:PORT}. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- operator steps

    /** The last SMS code sent to this mobile (any purpose), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    /** The id of the user with this mobile, or -1 when no such user has logged in yet. */
    public synchronized int userId(String mobile) {
        User u = findUser(mobile);
        return u == null ? -1 : u.id;
    }

    public synchronized void approveFarmer(String mobile) {
        review(farmerCerts, 3, user(mobile), true, null);
    }

    public synchronized void rejectFarmer(String mobile, String reason) {
        review(farmerCerts, 3, user(mobile), false, reason);
    }

    public synchronized void approvePilot(String mobile) {
        review(pilotCerts, 2, user(mobile), true, null);
    }

    public synchronized void rejectPilot(String mobile, String reason) {
        review(pilotCerts, 2, user(mobile), false, reason);
    }

    /** A task under review (10) goes to enrolling (30) and shows in the hall. */
    public synchronized void approveTask(long taskId) {
        Task t = task(taskId, 10);
        t.status = 30;
        note(t.ownerId, "任务审核通过", "您发布的任务（编号" + t.id + "）已审核通过，正在报名中");
    }

    /** A task under review (10) goes to rejected (20) with the reason. */
    public synchronized void rejectTask(long taskId, String reason) {
        Task t = task(taskId, 10);
        t.status = 20;
        t.rejectionReason = reason;
        note(t.ownerId, "任务审核驳回", "您发布的任务（编号" + t.id + "）未通过审核：" + reason);
    }

    /** Ends enrollment of an enrolling task (30): it waits for assignment (60, 待指定). */
    public synchronized void closeEnrollment(long taskId) {
        Task t = task(taskId, 30);
        t.status = 60;
        note(t.ownerId, "任务报名结束", "任务（编号" + t.id + "）报名已结束，请指定飞手");
    }

    /** The id of the task released last, or -1. */
    public synchronized long lastTaskId() {
        return nextTaskId - 1 > 0 ? nextTaskId - 1 : -1;
    }

    public synchronized int taskStatus(long taskId) {
        return task(taskId, -1).status;
    }

    /** Credits the user's balance (a confirmed recharge), with a flow and a message. */
    public synchronized void credit(String mobile, long fen) {
        User u = user(mobile);
        u.balance += fen;
        flow(u, 1, 1, fen, "账户充值");
        note(u.id, "充值到账", "充值" + yuan(fen) + "元已到账");
    }

    /** {balance, frozen, deposit} of the user's wallet, in fen. */
    public synchronized long[] balance(String mobile) {
        User u = user(mobile);
        return new long[]{u.balance, u.freeze, u.deposit};
    }

    /** Replaces the version record the server reports (forceUpgrade 1 = forced). */
    public synchronized void setVersion(String versionName, String desc, int forceUpgrade) {
        version = version.deepCopy();
        version.addProperty("version", versionName);
        version.addProperty("desc", desc);
        version.addProperty("forceUpgrade", forceUpgrade);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(exchange, path.substring(5));
                return;
            }
            Request r = new Request();
            parse(exchange, r);
            r.user = sessionUser(exchange, r);
            int code = OK;
            String message = "成功";
            String data;
            try {
                if (r.user == null && !PUBLIC_PATHS.contains(path)) {
                    throw new Fail(SESSION_TIMEOUT, "登录已失效，请重新登录");
                }
                data = dispatch(path, r);
            } catch (Fail f) {
                code = f.code;
                message = f.getMessage();
                data = "";
            } catch (RuntimeException e) {
                code = ERROR;
                message = "请求参数错误：" + e.getMessage();
                data = "";
            }
            if (r.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", r.setCookie);
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", code);
            envelope.addProperty("message", message);
            envelope.addProperty("data", data);
            send(exchange, "application/json;charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8), 200);
        } finally {
            exchange.close();
        }
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        int index = imageNames.indexOf(name);
        if (index < 0) {
            send(exchange, "text/plain", new byte[0], 404);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        send(exchange, "image/" + ("jpg".equals(ext) ? "jpeg" : ext), images.get(index), 200);
    }

    private static void send(HttpExchange exchange, String type, byte[] body, int status) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private User sessionUser(HttpExchange exchange, Request r) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && COOKIE.equals(pair[0]) && sessions.containsKey(pair[1])) {
                    r.token = pair[1];
                    return users.get(sessions.get(pair[1]));
                }
            }
        }
        return null;
    }

    /**
     * Query string, then the body: multipart/form-data (text parts and file parts), form-urlencoded,
     * or any other body, taken whole as the value of the empty-named parameter (API.md §1.2). A form
     * item without '=' is also a value of the empty name.
     */
    private void parse(HttpExchange exchange, Request r) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, r);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) {
                parseMultipart(body, m.group(1), r);
            }
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("x-www-form-urlencoded") || text.contains("=")) {
            parseForm(text, r);
        } else {
            r.add("", text.trim());
        }
    }

    private static void parseForm(String text, Request r) throws IOException {
        for (String item : text.split("&")) {
            if (item.isEmpty()) {
                continue;
            }
            int eq = item.indexOf('=');
            if (eq < 0) {
                r.add("", URLDecoder.decode(item, "UTF-8"));
            } else {
                r.add(URLDecoder.decode(item.substring(0, eq), "UTF-8"), URLDecoder.decode(item.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
        Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + blank.length, Math.max(end, headerEnd + blank.length));
            Matcher name = namePattern.matcher(headers);
            Matcher file = filePattern.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    r.addFile(name.group(1), new Upload(file.group(1), content));
                } else {
                    r.add(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- requests

    /** Returns the data text of a successful reply, or throws Fail for any other code. */
    private String dispatch(String path, Request r) {
        User u = r.user;
        switch (path) {
            case "/api/sms/code/send":
                return sendSms(r);
            case "/api/login":
                return login(r);
            case "/api/logout":
                if (r.token != null) {
                    sessions.remove(r.token);
                }
                return "";
            case "/api/user/info":
                return gson.toJson(userJson(u));
            case "/api/user/upMyInfo":
                return updateInfo(u, r);
            case "/api/user/hasTradePwd":
                return gson.toJson(u.tradePwd != null);
            case "/api/user/upTradePwd":
                return updateTradePassword(u, r);

            case "/api/route/task/manage/task/release":
                return release(u, r);
            case "/api/route/task/manage/task/modify":
                return modify(u, r);
            case "/api/route/task/manage/task/myReleaseTaskDetailJson":
                return myTaskDetail(u, r);
            case "/api/route/task/manage/task/myReleaseTasksJson":
                return myReleaseTasks(u, r);
            case "/api/route/task/manage/task/pilotsByTaskJson":
                return pilotsByTask(u, r);
            case "/api/route/task/manage/task/designatedJson":
                return designate(u, r);
            case "/api/route/task/manage/task/farmerCancelJson":
                return farmerCancel(u, r);
            case "/api/route/task/manage/task/startConstructionJson":
                return startWork(u, r);
            case "/api/route/task/manage/task/farmerFirstPaymentJson":
                return firstPayment(u, r);
            case "/api/route/task/manage/task/farmerLastPaymentJson":
                return lastPayment(u, r);
            case "/api/route/task/manage/extraService/queryJson":
                return extraServices(r);
            case "/api/route/task/manage/task/hall":
                return hall(u, r);
            case "/api/route/task/manage/task/detail": {
                Task t = tasks.get(Long.valueOf(r.required("")));
                if (t == null) {
                    throw new Fail(ERROR, "任务不存在");
                }
                return gson.toJson(taskJson(t, u));
            }
            case "/api/route/task/manage/enroll/enrollJson":
                return enroll(u, r);
            case "/api/route/task/manage/task/myEnrollTasksJson":
                return myEnrollTasks(u, r);
            case "/api/route/task/manage/task/pilotCancelJson":
                return pilotCancel(u, r);
            case "/api/route/task/manage/task/confirmFirstPaymentJson":
                return confirmPayment(u, r, 1);
            case "/api/route/task/manage/task/confirmLastPaymentJson":
                return confirmPayment(u, r, 2);

            case "/api/route/pay/asset/account/user":
                return gson.toJson(accountJson(u));
            case "/api/route/pay/asset/flows":
                return flowsPage(u, r);
            case "/api/purse/recharge":
                return recharge(u, r);
            case "/api/balance/transfer":
                return transfer(u, r);
            case "/api/deposit/freeze":
                return freezeDeposit(u, r);

            case "/api/pilotCert/queryPilotCert": {
                int who = r.param("userId") == null ? u.id : Integer.parseInt(r.param("userId"));
                Cert c = pilotCerts.get(who);
                if (c == null) {
                    throw new Fail(ERROR, "暂无飞手认证信息");
                }
                return gson.toJson(certJson(c));
            }
            case "/api/pilotCert/addPilotCert":
                return saveCert(u, r, pilotCerts, 2, false);
            case "/api/pilotCert/editPilotCert":
                return saveCert(u, r, pilotCerts, 2, true);
            case "/api/farmerCert/queryFarmerCert": {
                Cert c = farmerCerts.get(u.id);
                if (c == null) {
                    throw new Fail(ERROR, "暂无农户认证信息");
                }
                return gson.toJson(certJson(c));
            }
            case "/api/farmerCert/addFarmerCert":
                return saveCert(u, r, farmerCerts, 3, false);
            case "/api/farmerCert/editFarmerCert":
                return saveCert(u, r, farmerCerts, 3, true);

            case "/api/training/get/me": {
                Trainee t = trainees.get(u.id);
                if (t == null) {
                    throw new Fail(ERROR, "暂无培训报名信息");
                }
                return gson.toJson(traineeJson(t, u));
            }
            case "/api/training/apply":
                return applyTraining(u, r);
            case "/api/training/place/get":
                return gson.toJson(seed.get("trainPlaces"));

            case "/api/message/query":
                return messages(u, r);
            case "/api/version/getVersionInfo":
                return gson.toJson(version);
            case "/api/image/upload": {
                List<Upload> files = r.files.get("file");
                if (files == null) {
                    throw new Fail(ERROR, "没有上传文件");
                }
                return storeImage(files.get(0));
            }
            case "/api/image/uploads": {
                List<Upload> files = r.files.get("file");
                if (files == null) {
                    throw new Fail(ERROR, "没有上传文件");
                }
                List<String> urls = new ArrayList<String>();
                for (Upload file : files) {
                    urls.add(storeImage(file));
                }
                return gson.toJson(urls);
            }
            case "/api/route/task/manage/taskArea/queryAllJson":
                return gson.toJson(seed.get("areas"));
            default:
                throw new Fail(ERROR, "未知接口：" + path);
        }
    }

    // ---------------------------------------------------------------- auth and user

    private String sendSms(Request r) {
        String mobile = r.required("mobile").trim();
        if (!mobile.matches("\\d{11}")) {
            throw new Fail(ERROR, "手机号码格式不正确");
        }
        String biz = r.param("biz") == null ? "login" : r.param("biz");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile + "/" + biz, code);
        lastSms.put(mobile, code);
        System.out.println("BackendServer: SMS code for " + mobile + " (" + biz + "): " + code);
        return "";
    }

    /** Checks and uses up the SMS code sent to this mobile for this purpose. */
    private void useSmsCode(String mobile, String biz, String code) {
        String sent = smsCodes.get(mobile + "/" + biz);
        if (sent == null) {
            throw new Fail(ERROR, "请先获取验证码");
        }
        if (!sent.equals(code == null ? "" : code.trim())) {
            throw new Fail(ERROR, "验证码错误");
        }
        smsCodes.remove(mobile + "/" + biz);
    }

    private String login(Request r) {
        String mobile = r.required("mobile").trim();
        useSmsCode(mobile, "login", r.param("password"));
        User u = findUser(mobile);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.mobile = mobile;
            u.nickName = mobile.substring(0, 3) + "****" + mobile.substring(7);
            u.salt = Long.toHexString(random.nextLong());
            users.put(u.id, u);
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u.id);
        r.setCookie = COOKIE + "=" + token + "; Path=/";
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("roleType", u.qualificationType);
        info.put("roleState", u.qualificationState);
        return gson.toJson(info);
    }

    private String updateInfo(User u, Request r) {
        List<Upload> photo = r.files.get("headPortraitPhoto");
        String nickName = r.param("nickName");
        if (photo != null) {
            u.headPortrait = storeImage(photo.get(0));
        } else if (nickName != null && !nickName.trim().isEmpty()) {
            u.nickName = nickName.trim();
        } else {
            throw new Fail(ERROR, "没有要修改的信息");
        }
        return "";
    }

    private String updateTradePassword(User u, Request r) {
        String pwd = r.required("tradePwd");
        if (!pwd.matches("\\d{6}")) {
            throw new Fail(ERROR, "支付密码须为6位数字");
        }
        if (u.tradePwd != null || r.param("smsCode") != null) {
            useSmsCode(u.mobile, "tardpassword", r.param("smsCode"));
        }
        u.tradePwd = md5(pwd + "{" + u.salt + "}");
        note(u.id, "支付密码已设置", "您的支付密码已设置成功");
        return "";
    }

    /** Throws unless the hashed password matches the user's trade password. */
    private void checkTradePassword(User u, String hashed) {
        if (u.tradePwd == null) {
            throw new Fail(NO_TRADE_PASSWORD, "请先设置支付密码");
        }
        if (!u.tradePwd.equals(hashed)) {
            throw new Fail(ERROR, "支付密码错误");
        }
    }

    private Map<String, Object> userJson(User u) {
        Cert pilot = pilotCerts.get(u.id);
        Trainee trainee = trainees.get(u.id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", u.id);
        m.put("sex", pilot != null ? pilot.sex : trainee != null ? trainee.userSex : 0);
        m.put("idCard", pilot != null ? pilot.idCardNumber : trainee != null ? trainee.idCard : "");
        m.put("bondState", u.deposit > 0 ? 1 : 0);
        m.put("qualificationState", u.qualificationState);
        m.put("qualificationType", u.qualificationType);
        m.put("nameAuth", pilot != null && pilot.authStatus == 1);
        m.put("nickName", u.nickName);
        m.put("isThor", false);
        boolean active = false;
        for (Task t : tasks.values()) {
            active |= t.ownerId == u.id;
        }
        for (Enrollment e : enrollments) {
            active |= e.pilotId == u.id;
        }
        m.put("newCustomer", !active);
        m.put("salt", u.salt);
        m.put("headPortrait", u.headPortrait);
        m.put("realName", pilot != null ? pilot.fullName : trainee != null ? trainee.realName : "");
        m.put("mobile", u.mobile);
        m.put("roles", Collections.singletonList(new String[]{"visitor", "student", "pilot", "farmer"}[u.qualificationType]));
        return m;
    }

    // ---------------------------------------------------------------- certification and training

    /** Add (multipart, files named like the photo fields) or edit (urlencoded, URLs in ...PhoteStr). */
    private String saveCert(User u, Request r, Map<Integer, Cert> certs, int type, boolean edit) {
        Cert c = certs.get(u.id);
        if (edit) {
            if (c == null || c.id != Integer.parseInt(r.required("id"))) {
                throw new Fail(ERROR, "认证信息不存在");
            }
        } else {
            if (c != null) {
                throw new Fail(ERROR, "已提交过认证，请勿重复提交");
            }
            c = new Cert();
            c.id = nextId++;
            c.userId = u.id;
            certs.put(u.id, c);
        }
        if (type == 2) {
            c.fullName = r.required("fullName");
            c.idCardNumber = r.required("idCardNumber").trim();
            c.sex = Integer.parseInt(r.required("sex").trim());
            c.age = r.required("age").trim().isEmpty() ? 0 : Integer.parseInt(r.required("age").trim());
            c.address = r.required("address");
            c.phone = r.required("phone");
            c.uavType = r.required("uavType");
            c.hasExp = Integer.parseInt(r.required("hasExp").trim());
            c.homeworkAcres = Integer.parseInt(r.required("homeworkAcres").trim());
        }
        String[] photos = type == 2 ? Cert.PILOT_PHOTOS : Cert.FARMER_PHOTOS;
        for (String photo : photos) {
            String value;
            if (edit) {
                value = r.required(photo + "Str");
            } else {
                List<Upload> files = r.files.get(photo);
                if (files == null) {
                    throw new IllegalArgumentException("缺少照片 " + photo);
                }
                value = storeImage(files.get(0));
            }
            c.photos.put(photo, value);
        }
        c.authStatus = 0;
        c.rejectReason = "";
        c.updateTime = System.currentTimeMillis();
        u.qualificationType = type;
        u.qualificationState = 1;
        return "";
    }

    private void review(Map<Integer, Cert> certs, int type, User u, boolean approve, String reason) {
        Cert c = certs.get(u.id);
        if (c == null || c.authStatus != 0) {
            throw new IllegalStateException("no certification under review for " + u.mobile);
        }
        String kind = type == 2 ? "飞手" : "农户";
        c.authStatus = approve ? 1 : 2;
        c.rejectReason = approve ? "" : reason;
        c.auditTime = System.currentTimeMillis();
        if (approve) {
            c.authTime = c.auditTime;
        }
        if (u.qualificationType == type) {
            u.qualificationState = approve ? 2 : 3;
        }
        if (approve) {
            note(u.id, kind + "认证通过", "您的" + kind + "认证已审核通过");
        } else {
            note(u.id, kind + "认证未通过", "您的" + kind + "认证未通过审核：" + reason);
        }
    }

    private Map<String, Object> certJson(Cert c) {
        User u = users.get(c.userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("userId", c.userId);
        m.put("fullName", c.fullName);
        m.put("idCardNumber", c.idCardNumber);
        m.put("sex", c.sex);
        m.put("age", c.age);
        m.put("phone", c.phone);
        m.put("address", c.address);
        m.put("uavType", c.uavType);
        m.put("hasExp", c.hasExp);
        m.put("homeworkAcres", c.homeworkAcres);
        for (String photo : Cert.PILOT_PHOTOS) {
            m.put(photo, c.photos.containsKey(photo) ? c.photos.get(photo) : "");
        }
        m.put("authStatus", c.authStatus);
        m.put("rejectReason", c.rejectReason);
        m.put("updateTime", c.updateTime);
        m.put("auditTime", c.auditTime);
        m.put("authTime", c.authTime);
        m.put("checkerId", 0);
        m.put("isThor", 0);
        m.put("authTimeStr", c.authTime == 0 ? "" : time(c.authTime));
        m.put("auditTimeStr", c.auditTime == 0 ? "" : time(c.auditTime));
        m.put("nickName", u.nickName);
        m.put("headPortrait", u.headPortrait);
        m.put("trainPlaceId", 0);
        m.put("trainPlaceName", "");
        m.put("credentialsLevel", 0);
        m.put("basalStatus", 0);
        return m;
    }

    private String applyTraining(User u, Request r) {
        if (trainees.containsKey(u.id)) {
            throw new Fail(ERROR, "您已报名培训");
        }
        int placeId = Integer.parseInt(r.required("trainPlaceId"));
        String placeName = null;
        for (JsonElement place : seed.getAsJsonArray("trainPlaces")) {
            if (place.getAsJsonObject().get("id").getAsInt() == placeId) {
                placeName = place.getAsJsonObject().get("place").getAsString();
            }
        }
        if (placeName == null) {
            throw new Fail(ERROR, "请选择培训地点");
        }
        Trainee t = new Trainee();
        t.id = nextId++;
        t.realName = r.required("realName");
        t.idCard = r.required("idCard");
        t.userSex = Integer.parseInt(r.required("userSex").trim());
        t.userAge = r.required("userAge").trim().isEmpty() ? 0 : Integer.parseInt(r.required("userAge").trim());
        t.mobile = r.param("mobile") == null ? u.mobile : r.param("mobile");
        t.trainPlaceId = placeId;
        t.trainPlaceName = placeName;
        t.credentialsLevel = Integer.parseInt(r.required("credentialsLevel").trim());
        t.basalStatus = r.param("basalStatus") == null ? 0 : Integer.parseInt(r.param("basalStatus").trim());
        t.createTime = System.currentTimeMillis();
        trainees.put(u.id, t);
        if (u.qualificationType == 0) {
            u.qualificationType = 1;
            u.qualificationState = 1;
        }
        return "";
    }

    private Map<String, Object> traineeJson(Trainee t, User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("applyTime", time(t.createTime));
        m.put("basalStatus", t.basalStatus);
        m.put("createTime", t.createTime);
        m.put("credentialsLevel", t.credentialsLevel);
        m.put("id", t.id);
        m.put("idCard", t.idCard);
        m.put("mobile", t.mobile);
        m.put("realName", t.realName);
        m.put("status", 0);
        m.put("trainPlaceId", t.trainPlaceId);
        m.put("trainPlaceName", t.trainPlaceName);
        m.put("updateTime", t.createTime);
        m.put("userAge", t.userAge);
        m.put("userId", u.id);
        m.put("userName", u.nickName);
        m.put("userSex", t.userSex);
        return m;
    }

    // ---------------------------------------------------------------- tasks: farmer side

    private String release(User u, Request r) {
        if (u.qualificationType != 3 || u.qualificationState != 2) {
            throw new Fail(ERROR, "农户认证通过后才能发布任务");
        }
        Task t = new Task();
        t.ownerId = u.id;
        fillTask(t, r, true);
        if (t.firstPayment > 0) {
            checkTradePassword(u, r.param("tradePassword"));
            if (u.balance < t.firstPayment) {
                throw new Fail(NO_FUNDS, "余额不足，请充值");
            }
        }
        t.id = nextTaskId++;
        t.status = 10;
        t.createTime = System.currentTimeMillis();
        t.firstPaymentAmount = t.firstPayment;
        tasks.put(t.id, t);
        freezeFirstPayment(u, t, t.firstPayment);
        return gson.toJson(accountJson(u));
    }

    /** Moves amount (may be negative: a release) between the farmer's balance and frozen money for the task. */
    private void freezeFirstPayment(User u, Task t, long amount) {
        if (amount == 0) {
            return;
        }
        u.balance -= amount;
        u.freeze += amount;
        t.frozenFirst += amount;
        String biz = amount > 0 ? "任务首付款冻结" : "任务首付款解冻";
        flow(u, 1, amount > 0 ? 0 : 1, Math.abs(amount), biz);
        flow(u, 2, amount > 0 ? 1 : 0, Math.abs(amount), biz);
    }

    private String modify(User u, Request r) {
        Task t = ownTask(u, Long.parseLong(r.required("id")));
        if (t.status != 20) {
            throw new Fail(ERROR, "只有审核驳回的任务可以修改");
        }
        long frozen = t.frozenFirst;
        Task draft = t.copy();
        fillTask(draft, r, false);
        if (draft.firstPayment - frozen > u.balance) {
            throw new Fail(NO_FUNDS, "余额不足，请充值");
        }
        draft.status = 10;
        draft.rejectionReason = "";
        draft.isPayFirst = 0;
        draft.firstPaymentAmount = draft.firstPayment;
        tasks.put(t.id, draft);
        freezeFirstPayment(u, draft, draft.firstPayment - frozen);
        return "";
    }

    /** Task fields from the release/modify parameters; on modify, absent ones keep their value. */
    private static void fillTask(Task t, Request r, boolean all) {
        t.enrollEndTime = r.value("enrollEndTime", all, t.enrollEndTime);
        t.jobStartTime = r.value("jobStartTime", all, t.jobStartTime);
        t.jobEndTime = r.value("jobEndTime", all, t.jobEndTime);
        t.jobAddress = r.value("jobAddress", all, t.jobAddress);
        t.cropType = Integer.parseInt(r.value("cropType", all, String.valueOf(t.cropType)).trim());
        t.cropName = t.cropType == 50 ? r.value("cropName", all, t.cropName) : "";
        t.area = Float.parseFloat(r.value("area", all, String.valueOf(t.area)).trim());
        t.unitPrice = Long.parseLong(r.value("unitPrice", all, String.valueOf(t.unitPrice)).trim());
        t.totalPrice = Long.parseLong(r.value("totalPrice", all, String.valueOf(t.totalPrice)).trim());
        t.percentage = Integer.parseInt(r.value("percentage", false, String.valueOf(t.percentage)).trim());
        String first = r.param("firstPayment");
        t.firstPayment = first != null ? Long.parseLong(first.trim()) : all ? t.totalPrice * t.percentage / 100 : t.firstPayment;
        t.uavModel = r.value("uavModel", false, all ? "0" : t.uavModel);
        t.picUrls = r.value("picUrls", all, t.picUrls);
        t.extraIds = r.value("extraIds", false, all ? "" : t.extraIds);
    }

    private String myTaskDetail(User u, Request r) {
        Task t = tasks.get(Long.parseLong(r.required("taskId")));
        if (t == null || (t.ownerId != u.id && findEnrollment(t.id, u.id) == null)) {
            throw new Fail(ERROR, "任务不存在");
        }
        return gson.toJson(taskJson(t, u));
    }

    private String myReleaseTasks(User u, Request r) {
        String tab = r.param("status") == null ? "1" : r.param("status");
        List<Task> list = new ArrayList<Task>();
        for (Task t : tasks.values()) {
            boolean in = "2".equals(tab) ? t.status == 10
                    : "3".equals(tab) ? t.status == 60
                    : "4".equals(tab) ? t.status == 50 && t.isPayFirst < 2
                    : true;
            if (t.ownerId == u.id && in) {
                list.add(t);
            }
        }
        return gson.toJson(taskPage(list, u, r));
    }

    private String pilotsByTask(User u, Request r) {
        Task t = ownTask(u, Long.parseLong(r.required("taskId")));
        long lastId = Long.parseLong(r.required("lastId").trim());
        int rows = Integer.parseInt(r.required("rows").trim());
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Enrollment e : enrollments) {
            if (e.taskId != t.id || e.id <= lastId || list.size() >= rows) {
                continue;
            }
            User pilot = users.get(e.pilotId);
            Cert c = pilotCerts.get(e.pilotId);
            int orders = 0;
            for (Task other : tasks.values()) {
                orders += other.designatedPilot == e.pilotId && other.status == 70 ? 1 : 0;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("enrollId", e.id);
            m.put("taskId", t.id);
            m.put("pilotId", e.pilotId);
            m.put("name", c != null ? c.fullName : pilot.nickName);
            m.put("picUrl", pilot.headPortrait);
            m.put("company", "");
            m.put("orderNum", orders);
            m.put("uavModel", c != null ? names("pilotUavTypes", c.uavType.split("-")) : "");
            m.put("address", c != null ? c.address : "");
            m.put("isSelected", t.designatedPilot == e.pilotId ? 1 : 0);
            m.put("isAvailable", t.designatedPilot == e.pilotId || busy(e.pilotId, t) ? 1 : 0);
            list.add(m);
        }
        return gson.toJson(list);
    }

    /** True when the pilot is assigned to another live task whose job period overlaps this one's. */
    private boolean busy(int pilotId, Task t) {
        for (Task other : tasks.values()) {
            if (other.id != t.id && other.designatedPilot == pilotId && (other.status == 40 || other.status == 50)
                    && day(other.jobStartTime) <= day(t.jobEndTime) && day(t.jobStartTime) <= day(other.jobEndTime)) {
                return true;
            }
        }
        return false;
    }

    private String designate(User u, Request r) {
        Task t = ownTask(u, Long.parseLong(r.required("taskId")));
        int pilotId = Integer.parseInt(r.required("pilotId").trim());
        if (t.status != 60) {
            throw new Fail(ERROR, "当前任务状态不能指定飞手");
        }
        if (findEnrollment(t.id, pilotId) == null) {
            throw new Fail(ERROR, "该飞手未报名此任务");
        }
        if (busy(pilotId, t)) {
            throw new Fail(ERROR, "该飞手已承接该时段其他任务");
        }
        t.designatedPilot = pilotId;
        t.status = 40;
        note(pilotId, "您已被指定", "农户已指定您承接任务（编号" + t.id + "）");
        return "";
    }

    private String farmerCancel(User u, Request r) {
        Task t = ownTask(u, Long.parseLong(r.required("taskId")));
        if (!Arrays.asList(10, 20, 30, 40, 60).contains(t.status)) {
            throw new Fail(ERROR, "当前任务状态不能取消");
        }
        t.status = 90;
        freezeFirstPayment(u, t, -t.frozenFirst);
        for (Enrollment e : enrollments) {
            if (e.taskId == t.id) {
                note(e.pilotId, "任务已取消", "农户已取消任务（编号" + t.id + "）");
            }
        }
        return "";
    }

    private String startWork(User u, Request r) {
        Task t = ownTask(u, Long.parseLong(r.required("taskId")));
        if (t.status != 40) {
            throw new Fail(ERROR, "当前任务状态不能开始作业");
        }
        t.status = 50;
        t.isPayFirst = 0;
        t.isConfimeReceivables = 0;
        note(t.designatedPilot, "任务开始作业", "任务（编号" + t.id + "）已开始作业");
        return "";
    }

    private String firstPayment(User u, Request r) {
        Task t = ownTask(u, Long.parseLong(r.required("taskId")));
        if (t.status != 50 || t.isPayFirst != 0) {
            throw new Fail(ERROR, "当前任务状态不能支付首付款");
        }
        checkTradePassword(u, r.param(""));
        User pilot = users.get(t.designatedPilot);
        long amount = t.frozenFirst;
        u.freeze -= amount;
        t.frozenFirst = 0;
        pilot.balance += amount;
        t.firstPaymentAmount = amount;
        t.isPayFirst = 1;
        if (amount > 0) {
            flow(u, 2, 0, amount, "支付首付款");
            flow(pilot, 1, 1, amount, "收到首付款");
        }
        note(pilot.id, "收到首付款", "任务（编号" + t.id + "）首付款" + yuan(amount) + "元已到账，请确认收款");
        return "";
    }

    private String lastPayment(User u, Request r) {
        Task t = ownTask(u, Long.parseLong(r.required("taskId")));
        if (t.status != 50 || t.isPayFirst != 1 || t.isConfimeReceivables != 1) {
            throw new Fail(ERROR, "当前任务状态不能支付尾款");
        }
        checkTradePassword(u, r.param(""));
        long amount = t.totalPrice - t.firstPaymentAmount;
        if (u.balance < amount) {
            throw new Fail(NO_FUNDS, "余额不足，请充值");
        }
        User pilot = users.get(t.designatedPilot);
        u.balance -= amount;
        pilot.balance += amount;
        t.isPayFirst = 2;
        flow(u, 1, 0, amount, "支付尾款");
        flow(pilot, 1, 1, amount, "收到尾款");
        note(pilot.id, "收到尾款", "任务（编号" + t.id + "）尾款" + yuan(amount) + "元已到账，请确认收款");
        return "";
    }

    private String extraServices(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement service : seed.getAsJsonArray("extraServices")) {
            JsonObject s = service.getAsJsonObject();
            if ((r.param("search_taskType") == null || r.param("search_taskType").equals(s.get("taskType").getAsString()))
                    && (r.param("search_isDeleted") == null || r.param("search_isDeleted").equals(s.get("isDeleted").getAsString()))) {
                list.add(s);
            }
        }
        return gson.toJson(list);
    }

    // ---------------------------------------------------------------- tasks: pilot and public side

    private String hall(User u, Request r) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page").trim());
        int status = r.param("status") == null ? 0 : Integer.parseInt(r.param("status").trim());
        String address = r.param("jobAddress");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int skip = (page - 1) * HALL_PAGE;
        for (Task t : descending()) {
            boolean shown = t.status != 10 && t.status != 20 && t.status != 80;
            boolean statusOk = status == 0 || t.status == status
                    || (status == 71 && (t.status == 90 || t.status == 91 || t.status == 92));
            boolean addressOk = address == null || address.isEmpty() || address.equals(t.jobAddress);
            if (shown && statusOk && addressOk && list.size() < HALL_PAGE) {
                if (skip > 0) {
                    skip--;
                } else {
                    list.add(taskJson(t, u));
                }
            }
        }
        return gson.toJson(list);
    }

    private String enroll(User u, Request r) {
        Task t = tasks.get(Long.parseLong(r.required("taskId")));
        if (t == null) {
            throw new Fail(ERROR, "任务不存在");
        }
        if (u.qualificationType != 2 || u.qualificationState != 2) {
            throw new Fail(ERROR, "飞手认证通过后才能接任务");
        }
        if (t.status != 30) {
            throw new Fail(ERROR, "该任务不在报名中");
        }
        if (findEnrollment(t.id, u.id) != null) {
            throw new Fail(ERROR, "您已报名该任务");
        }
        if (u.deposit < DEPOSIT) {
            throw new Fail(NO_DEPOSIT, "请先缴纳保证金");
        }
        Enrollment e = new Enrollment();
        e.id = nextId++;
        e.taskId = t.id;
        e.pilotId = u.id;
        enrollments.add(e);
        note(t.ownerId, "新的飞手报名", "飞手" + u.nickName + "报名了您的任务（编号" + t.id + "）");
        return "";
    }

    private String myEnrollTasks(User u, Request r) {
        String tab = r.param("status") == null ? "1" : r.param("status");
        List<Task> list = new ArrayList<Task>();
        for (Task t : tasks.values()) {
            boolean mine = t.designatedPilot == u.id;
            boolean in = "2".equals(tab) ? mine
                    : "3".equals(tab) ? mine && t.status == 50 && t.isConfimeReceivables < 2
                    : findEnrollment(t.id, u.id) != null;
            if (in) {
                list.add(t);
            }
        }
        return gson.toJson(taskPage(list, u, r));
    }

    private String pilotCancel(User u, Request r) {
        Task t = assignedTask(u, r);
        if (t.status != 40) {
            throw new Fail(ERROR, "当前任务状态不能取消");
        }
        t.status = 91;
        long deposit = u.deposit;
        u.freeze -= deposit;
        u.deposit = 0;
        if (deposit > 0) {
            flow(u, 2, 0, deposit, "取消任务扣除保证金");
        }
        note(u.id, "保证金已扣除", "您取消了任务（编号" + t.id + "），保证金" + yuan(deposit) + "元已扣除");
        User farmer = users.get(t.ownerId);
        freezeFirstPayment(farmer, t, -t.frozenFirst);
        note(farmer.id, "飞手取消了任务", "飞手已取消任务（编号" + t.id + "），冻结的首付款已退回");
        return "";
    }

    /** stage 1: the first payment's receipt (0 → 1); stage 2: the rest's (1 → 2, task 70). */
    private String confirmPayment(User u, Request r, int stage) {
        Task t = assignedTask(u, r);
        if (t.status != 50 || t.isPayFirst != stage || t.isConfimeReceivables != stage - 1) {
            throw new Fail(ERROR, "当前任务状态不能确认收款");
        }
        t.isConfimeReceivables = stage;
        if (stage == 1) {
            note(t.ownerId, "飞手已确认收到首付款", "任务（编号" + t.id + "）首付款已确认收款，请在完成后支付尾款");
        } else {
            t.status = 70;
            note(t.ownerId, "交易成功", "任务（编号" + t.id + "）尾款已确认收款，交易成功");
            note(u.id, "交易成功", "任务（编号" + t.id + "）交易成功");
        }
        return "";
    }

    private List<Task> descending() {
        List<Task> list = new ArrayList<Task>(tasks.values());
        Collections.reverse(list);
        return list;
    }

    /** Newest first, the ones after lastId (-1: from the top), at most rows. */
    private List<Map<String, Object>> taskPage(List<Task> list, User viewer, Request r) {
        long lastId = r.param("lastId") == null ? -1 : Long.parseLong(r.param("lastId").trim());
        int rows = r.param("rows") == null ? 20 : Integer.parseInt(r.param("rows").trim());
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        Collections.reverse(list);
        for (Task t : list) {
            if ((lastId < 0 || t.id < lastId) && page.size() < rows) {
                page.add(taskJson(t, viewer));
            }
        }
        return page;
    }

    private Map<String, Object> taskJson(Task t, User viewer) {
        User owner = users.get(t.ownerId);
        int enrolled = 0;
        for (Enrollment e : enrollments) {
            enrolled += e.taskId == t.id ? 1 : 0;
        }
        String cropTypeName = t.cropType == 50 ? t.cropName : names("cropTypes", String.valueOf(t.cropType));
        String uavNames = names("uavModels", t.uavModel.split(","));
        List<String> extras = new ArrayList<String>();
        for (JsonElement service : seed.getAsJsonArray("extraServices")) {
            JsonObject s = service.getAsJsonObject();
            if (Arrays.asList(t.extraIds.split(",")).contains(s.get("id").getAsString())) {
                extras.add(s.get("serviceName").getAsString());
            }
        }
        String[] address = t.jobAddress.split("-");
        long rest = t.status == 30 ? (day(t.enrollEndTime) + 86400000L - System.currentTimeMillis()) / 1000 : 0;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", t.id);
        m.put("taskId", t.id);
        m.put("title", address[address.length - 1] + cropTypeName + "植保作业" + trim(t.area) + "亩");
        m.put("farmer", owner.nickName);
        m.put("status", t.status);
        m.put("cropType", t.cropType);
        m.put("cropName", t.cropName);
        m.put("cropTypeName", cropTypeName);
        m.put("area", t.area);
        m.put("unitPrice", t.unitPrice);
        m.put("totalPrice", t.totalPrice);
        m.put("percentage", t.percentage);
        m.put("firstPayment", t.firstPayment);
        m.put("firstPaymentAmount", t.firstPaymentAmount);
        m.put("estimatedPrice", t.totalPrice);
        m.put("proposedUnitPrice", t.unitPrice);
        m.put("enrollEndTime", t.enrollEndTime);
        m.put("jobStartTime", t.jobStartTime);
        m.put("jobEndTime", t.jobEndTime);
        m.put("enrollRestSec", Math.max(0, rest));
        m.put("enrollment", enrolled);
        m.put("jobAddress", t.jobAddress);
        m.put("picUrls", t.picUrls);
        m.put("uavModel", t.uavModel);
        m.put("uavModelNames", uavNames);
        m.put("uavModelDesc", uavNames.isEmpty() ? "否" : "是（" + uavNames + "）");
        m.put("extraInfoIds", t.extraIds);
        m.put("extraInfoDesc", join(extras));
        m.put("createUserMobile", owner.mobile);
        m.put("createTime", time(t.createTime));
        m.put("isPayFirst", t.isPayFirst);
        m.put("isConfimeReceivables", t.isConfimeReceivables);
        m.put("selectedMe", viewer != null && t.designatedPilot == viewer.id ? 1 : 0);
        m.put("rejectionReason", t.rejectionReason);
        return m;
    }

    // ---------------------------------------------------------------- wallet

    private Map<String, Object> accountJson(User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("purseBalance", u.balance);
        m.put("purseDeposit", u.deposit);
        m.put("purseFreeze", u.freeze);
        return m;
    }

    /** All the user's flows, or one account's (1 withdrawable, 2 frozen), newest first, pageIndex from 1. */
    private String flowsPage(User u, Request r) {
        int index = Integer.parseInt(r.required("pageIndex").trim());
        int size = r.param("pageSize") == null ? 20 : Integer.parseInt(r.param("pageSize").trim());
        String account = r.param("theAccountType");
        List<Flow> mine = new ArrayList<Flow>();
        for (Flow f : flows) {
            if (f.userId == u.id && (account == null || account.equals(String.valueOf(f.accountType)))) {
                mine.add(0, f);
            }
        }
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (int i = (index - 1) * size; i >= 0 && i < mine.size() && i < index * size; i++) {
            Flow f = mine.get(i);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("amount", f.amount);
            m.put("bizName", f.bizName);
            m.put("flag", f.flag);
            m.put("payTradeNo", f.tradeNo);
            m.put("transTimeStr", time(f.time));
            m.put("userAccount", u.mobile);
            result.add(m);
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("pageSize", size);
        page.put("result", result);
        page.put("totalNum", mine.size());
        page.put("totalPage", (mine.size() + size - 1) / size);
        return gson.toJson(page);
    }

    /** An order to pay through the channel; the balance moves only when {@link #credit} is called. */
    private String recharge(User u, Request r) {
        long fee = Long.parseLong(r.required("totalFee").trim());
        if (fee <= 0) {
            throw new Fail(ERROR, "充值金额必须大于0");
        }
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String order = "R" + stamp + (nextId++);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("bizOrderNo", order);
        m.put("payTradeNo", "T" + stamp + (nextId++));
        if ("wx_app".equals(r.param("payChannel"))) {
            String nonce = Long.toHexString(random.nextLong());
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            m.put("appid", "wxqflystandin");
            m.put("partnerid", "1000000001");
            m.put("prepayid", "wx" + order);
            m.put("packageValue", "Sign=WXPay");
            m.put("noncestr", nonce);
            m.put("timestamp", timestamp);
            // The sign is the uppercase MD5 of appid, order number, nonce and timestamp run
            // together, and appid and partnerid are fixed strings; WeChat Pay instead signs an app
            // payment with the uppercase MD5 of all its pay fields (appid, noncestr, package,
            // partnerid, prepayid, timestamp), written as key=value pairs sorted by key, joined
            // with & and followed by the merchant key.
            m.put("sign", md5("wxqflystandin" + order + nonce + timestamp).toUpperCase());
            m.put("signString", "");
        } else {
            String content = "out_trade_no=\"" + order + "\"&subject=\"账户充值\"&total_fee=\"" + yuan(fee) + "\"";
            m.put("signString", content + "&sign=\"" + md5(content) + "\"&sign_type=\"MD5\"");
        }
        return gson.toJson(m);
    }

    private String transfer(User u, Request r) {
        long fee = Long.parseLong(r.required("totalFee").trim());
        if (fee <= 0 || r.required("aliAccount").trim().isEmpty()) {
            throw new Fail(ERROR, "请填写提现账户和金额");
        }
        checkTradePassword(u, r.param("tradePassword"));
        if (u.balance < fee) {
            throw new Fail(NO_FUNDS, "余额不足");
        }
        u.balance -= fee;
        flow(u, 1, 0, fee, "提现");
        note(u.id, "提现申请已提交", "提现" + yuan(fee) + "元到" + r.param("aliAccount").trim() + "，将在1-2个工作日处理");
        return "";
    }

    private String freezeDeposit(User u, Request r) {
        checkTradePassword(u, r.param("tradePassword"));
        if (u.deposit >= DEPOSIT) {
            throw new Fail(ERROR, "您已缴纳保证金");
        }
        if (u.balance < DEPOSIT) {
            throw new Fail(NO_FUNDS, "余额不足，请充值");
        }
        u.balance -= DEPOSIT;
        u.freeze += DEPOSIT;
        u.deposit += DEPOSIT;
        flow(u, 1, 0, DEPOSIT, "缴纳保证金");
        flow(u, 2, 1, DEPOSIT, "缴纳保证金");
        note(u.id, "保证金缴纳成功", "保证金" + yuan(DEPOSIT) + "元已冻结，可以报名任务了");
        return "";
    }

    // ---------------------------------------------------------------- messages, images, helpers

    /** Newest first; start = the last messageId shown (0: from the top); num a page. */
    private String messages(User u, Request r) {
        long start = r.param("start") == null ? 0 : Long.parseLong(r.param("start").trim());
        int num = r.param("num") == null ? 20 : Integer.parseInt(r.param("num").trim());
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = notes.size() - 1; i >= 0 && list.size() < num; i--) {
            Note n = notes.get(i);
            if (n.userId == u.id && (start <= 0 || n.id < start)) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("messageId", n.id);
                m.put("title", n.title);
                m.put("content", n.content);
                m.put("createTime", n.time);
                list.add(m);
            }
        }
        return gson.toJson(list);
    }

    private void note(int userId, String title, String content) {
        Note n = new Note();
        n.id = nextId++;
        n.userId = userId;
        n.title = title;
        n.content = content;
        n.time = System.currentTimeMillis();
        notes.add(n);
    }

    private void flow(User u, int accountType, int flag, long amount, String bizName) {
        Flow f = new Flow();
        f.userId = u.id;
        f.accountType = accountType;
        f.flag = flag;
        f.amount = (int) amount;
        f.bizName = bizName;
        f.tradeNo = "F" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++);
        f.time = System.currentTimeMillis();
        flows.add(f);
    }

    /** Keeps the bytes and returns the absolute URL they are served back at. */
    private String storeImage(Upload file) {
        String ext = "jpg";
        int dot = file.fileName.lastIndexOf('.');
        if (dot >= 0 && file.fileName.substring(dot + 1).toLowerCase().matches("jpe?g|png|gif|webp|bmp")) {
            ext = file.fileName.substring(dot + 1).toLowerCase();
        }
        String name = (images.size() + 1) + "." + ext;
        images.add(file.bytes);
        imageNames.add(name);
        return url + "/img/" + name;
    }

    /** Seed names of the given codes (a name table of seed.json), joined with "、". */
    private String names(String table, String... codes) {
        JsonObject names = seed.getAsJsonObject(table);
        List<String> found = new ArrayList<String>();
        for (String code : codes) {
            if (names.has(code.trim())) {
                found.add(names.get(code.trim()).getAsString());
            }
        }
        return join(found);
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() > 0 ? "、" : "").append(part);
        }
        return sb.toString();
    }

    private Task ownTask(User u, long taskId) {
        Task t = tasks.get(taskId);
        if (t == null || t.ownerId != u.id) {
            throw new Fail(ERROR, "任务不存在");
        }
        return t;
    }

    private Task assignedTask(User u, Request r) {
        Task t = tasks.get(Long.parseLong(r.required("taskId")));
        if (t == null || t.designatedPilot != u.id) {
            throw new Fail(ERROR, "您不是该任务指定的飞手");
        }
        return t;
    }

    private Enrollment findEnrollment(long taskId, int pilotId) {
        for (Enrollment e : enrollments) {
            if (e.taskId == taskId && e.pilotId == pilotId) {
                return e;
            }
        }
        return null;
    }

    private User findUser(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private User user(String mobile) {
        User u = findUser(mobile);
        if (u == null) {
            throw new IllegalArgumentException("no user with mobile " + mobile);
        }
        return u;
    }

    /** The task, which must be in the given status (-1: any). */
    private Task task(long taskId, int status) {
        Task t = tasks.get(taskId);
        if (t == null) {
            throw new IllegalArgumentException("no task " + taskId);
        }
        if (status >= 0 && t.status != status) {
            throw new IllegalStateException("task " + taskId + " is in status " + t.status + ", not " + status);
        }
        return t;
    }

    /** Start of the day of a yyyy-M-d date, in millis. */
    private static long day(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            format.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date.trim()));
            return c.getTimeInMillis();
        } catch (ParseException e) {
            throw new IllegalArgumentException("日期格式不正确 " + date);
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    private static String trim(float f) {
        return f == (long) f ? String.valueOf((long) f) : String.valueOf(f);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- state

    /** A reply other than success: its code and message. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static class Request {
        final Map<String, List<String>> params = new HashMap<String, List<String>>();
        final Map<String, List<Upload>> files = new HashMap<String, List<Upload>>();
        User user;
        /** The session token the request carried, when it names a live session. */
        String token;
        String setCookie;

        void add(String name, String value) {
            if (!params.containsKey(name)) {
                params.put(name, new ArrayList<String>());
            }
            params.get(name).add(value);
        }

        void addFile(String name, Upload file) {
            if (!files.containsKey(name)) {
                files.put(name, new ArrayList<Upload>());
            }
            files.get(name).add(file);
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        String required(String name) {
            String value = param(name);
            if (value == null) {
                throw new IllegalArgumentException("缺少参数 " + name);
            }
            return value;
        }

        /** The parameter; when absent, required (need) or the fallback. */
        String value(String name, boolean need, String fallback) {
            return need ? required(name) : param(name) != null ? param(name) : fallback;
        }

    }

    private static class User {
        int id;
        String mobile;
        String nickName;
        String headPortrait = "";
        String salt;
        String tradePwd;
        int qualificationType;
        int qualificationState;
        long balance;
        long freeze;
        long deposit;
    }

    private static class Cert {
        static final String[] FARMER_PHOTOS = {"cardFacePhote", "cardBackPhote", "cardHandPhote"};
        static final String[] PILOT_PHOTOS = {"cardFacePhote", "cardBackPhote", "cardHandPhote", "aopaFacePhote", "aopaBackPhote"};
        int id;
        int userId;
        String fullName = "";
        String idCardNumber = "";
        int sex;
        int age;
        String phone = "";
        String address = "";
        String uavType = "";
        int hasExp;
        int homeworkAcres;
        final Map<String, String> photos = new HashMap<String, String>();
        int authStatus;
        String rejectReason = "";
        long updateTime;
        long auditTime;
        long authTime;
    }

    private static class Trainee {
        int id;
        String realName;
        String idCard;
        int userSex;
        int userAge;
        String mobile;
        int trainPlaceId;
        String trainPlaceName;
        int credentialsLevel;
        int basalStatus;
        long createTime;
    }

    private static class Task implements Cloneable {
        long id;
        int ownerId;
        int status;
        int cropType;
        String cropName = "";
        float area;
        long unitPrice;
        long totalPrice;
        int percentage;
        long firstPayment;
        long firstPaymentAmount;
        /** The part of the first payment still frozen in the farmer's wallet. */
        long frozenFirst;
        int isPayFirst;
        int isConfimeReceivables;
        String enrollEndTime;
        String jobStartTime;
        String jobEndTime;
        String jobAddress;
        String uavModel = "0";
        String picUrls;
        String extraIds = "";
        String rejectionReason = "";
        long createTime;
        int designatedPilot;

        Task copy() {
            try {
                return (Task) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static class Enrollment {
        int id;
        long taskId;
        int pilotId;
    }

    private static class Flow {
        int userId;
        int accountType;
        int flag;
        int amount;
        String bizName;
        String tradeNo;
        long time;
    }

    private static class Note {
        long id;
        int userId;
        String title;
        String content;
        long time;
    }
}
