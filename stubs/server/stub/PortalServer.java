// Stand-in for the portal server that the app's ServiceGenerator interfaces talk to (countryclub/api/...),
// for the club's news site (news/: both ServiceGeneratorChild shapes) and for the building controller
// (dop/: gate and sensors), plus the payment pages (pay/n) and camera pages (camera/id) they link to.
// One HTTP server on 127.0.0.1 keeping its state in memory (Data), seeded from stubs/server/seed.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Runs an HTTP server on the loopback address whose whole state lives in one Data object, which
 * start and reset reload from the seed file. Each exchange is parsed into a Req with a trimmed
 * path, a decoded query, the raw body and any JSON body. A request whose path contains the step
 * named by dropped gets no answer. Every other request is routed by its first path step while
 * holding the lock on data. A Fail becomes a JSON message with its status code, and any other
 * runtime error becomes a 500 carrying the exception text. Under countryclub/api, every call
 * except Login and Register needs the session cookie that Login sets, and account calls act on the
 * body's personalAccountId or else on the user's current account.
 */
public class PortalServer {

    static final String[] CLAIM_STATUS = {"", "Новая", "В работе", "Уточнение", "Выполнена", "Возвращена", "Закрыта", "Отклонена"};
    static final String[] PAID_STATUS = {"", "Новая", "Согласование", "Ожидает оплаты", "Оплачена", "В работе", "Выполнена",
            "Возвращена", "Закрыта", "Отклонена"};
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter COMMENT_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy (HH:mm:ss)");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private Data data;
    /** The news site answers 503 while set (a test's switch; reset() clears it). */
    public volatile boolean newsDown;
    /** A request with this path step gets no answer, its connection dropped as by a failing network (a test's switch; reset() clears it). */
    public volatile String dropped;
    private HttpServer server;
    private ExecutorService executor;

    /** Reads stubs/server/seed.json (relative to the working directory), binds 127.0.0.1 on a free port, returns it. */
    public int start() throws IOException {
        return start(0);
    }

    /** Binds the given port (0: a free one), e.g. the same port again after stop(), as a server coming back. */
    public int start(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return port();
    }

    /** Puts the state back to the seed, as a fresh start would. */
    public void reset() throws IOException {
        newsDown = false;
        dropped = null;
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8), Data.class);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The live state; lock on it when changing it while requests may run. */
    public Data data() {
        return data;
    }

    /** Points the app's AppConfigChild at a server whose base() is given. */
    public static void pointAppAtIt(String base) {
        System.setProperty("otk.host", base);
        System.setProperty("otk.news", base + "news/");
        System.setProperty("otk.dop", base + "dop/");
    }

    /** An answer other than 200, thrown by the handlers. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: path (decoded, each step trimmed), query, body, and the answer being built. */
    class Req {
        final HttpExchange ex;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        JsonObject json = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String[] p = ex.getRequestURI().getPath().split("/");
            List<String> steps = new ArrayList<>();
            for (String s : p) if (!s.trim().isEmpty()) steps.add(s.trim());
            path = steps.toArray(new String[0]);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                query.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                try {
                    JsonObject o = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                    if (o != null) json = o;
                } catch (RuntimeException e) {
                    throw new Fail(400, "bad JSON");
                }
            }
        }

        String str(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        long num(String key) {
            String s = str(key);
            if (s == null) throw new Fail(400, key + " missing");
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                throw new Fail(400, key + " is not a number");
            }
        }

        String at(int i) {
            return i < path.length ? path[i] : "";
        }
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (Arrays.asList(r.path).contains(dropped)) return;
            synchronized (data) {
                switch (r.at(0)) {
                    case "countryclub": api(r); break;
                    case "news": news(r); break;
                    case "dop": dop(r); break;
                    case "pay": payPage(r); break;
                    case "camera": cameraPage(r); break;
                    default: throw new Fail(404, "no such path");
                }
            }
        } catch (Fail f) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("message", f.getMessage());
            send(ex, f.code, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private void json(Req r, Object o) throws IOException {
        send(r.ex, 200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(Req r, String body) throws IOException {
        send(r.ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void html(Req r, String body) throws IOException {
        send(r.ex, 200, "text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- countryclub/api/...

    private void api(Req r) throws IOException {
        if (!r.at(1).equals("api")) throw new Fail(404, "no such path");
        String area = r.at(2), name = r.at(3);
        if (area.equals("Account") && name.equals("Login")) { login(r); return; }
        if (area.equals("Account") && name.equals("Register")) { register(r); return; }
        Data.User user = sessionUser(r);
        if (user == null) throw new Fail(401, "not signed in");
        switch (area) {
            case "Account": account(r, user, name); break;
            case "User": avatar(r, name); break;
            case "Import":
                if (!name.equals("ImportFile")) throw new Fail(404, "no such path");
                String id = String.valueOf(data.nextFileId++);
                data.files.put(id, filePart(r));
                text(r, id);
                break;
            case "Download": {
                if (!name.equals("GetFileById")) throw new Fail(404, "no such path");
                byte[] bytes = data.files.get(r.query.getOrDefault("id", ""));
                if (bytes == null) throw new Fail(404, "no such file");
                send(r.ex, 200, "application/octet-stream", bytes);
                break;
            }
            case "SystemInfo":
                if (!name.equals("GeneralInfo")) throw new Fail(404, "no such path");
                json(r, current(r, user).info);
                break;
            case "PersonalAccount": personalAccount(r, user, name); break;
            default: throw new Fail(404, "no such path");
        }
    }

    /** The request's valid session token, or null. */
    private String session(Req r) {
        List<String> cookies = r.ex.getRequestHeaders().get("Cookie");
        if (cookies != null) for (String line : cookies) for (String c : line.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session") && data.sessions.containsKey(kv[1])) return kv[1];
        }
        return null;
    }

    private Data.User sessionUser(Req r) {
        String token = session(r);
        return token == null ? null : data.user(data.sessions.get(token));
    }

    private void login(Req r) throws IOException {
        Data.User u = data.user(String.valueOf(r.str("email")));
        // 404, as the app reads it: "not registered or a wrong password"
        if (u == null || !u.password.equals(r.str("password"))) throw new Fail(404, "wrong e-mail or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        data.sessions.put(token, u.email);
        r.ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
        Data.Account a = data.account(u.currentAccountId);
        if (a == null || !u.email.equals(a.user)) {
            a = null;
            for (Data.Account b : data.accounts) if (u.email.equals(b.user)) { a = b; break; }
            u.currentAccountId = a == null ? 0 : a.id;
        }
        json(r, map("paymentCode", a == null ? "" : a.paymentCode, "personalAccountId", a == null ? 0 : a.id,
                "apartmentFullAddress", a == null ? "" : a.apartmentFullAddress,
                "apartmentOwnerFullName", a == null ? "" : a.ownerFullName));
    }

    private void register(Req r) throws IOException {
        String email = r.str("email"), password = r.str("password");
        if (email == null || password == null) throw new Fail(400, "e-mail and password are required");
        if (data.user(email) != null) throw new Fail(400, "e-mail already registered");
        Data.User u = new Data.User();
        u.email = email;
        u.password = password;
        u.displayName = email;
        data.users.add(u);
        json(r, map());
    }

    private void account(Req r, Data.User user, String name) throws IOException {
        switch (name) {
            case "LogOff":
                data.sessions.remove(session(r));
                r.ex.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0");
                json(r, map());
                break;
            case "AddPersonalAccount": {
                Data.Account a = find(r.str("paymentCode"), r.str("surname"));
                if (a == null || (a.user != null && !a.user.equals(user.email))) throw new Fail(404, "no such personal account");
                a.user = user.email;
                user.currentAccountId = a.id;
                json(r, map());
                break;
            }
            default: throw new Fail(404, "no such path");
        }
    }

    private Data.Account find(String paymentCode, String surname) {
        for (Data.Account a : data.accounts)
            if (a.paymentCode.equals(paymentCode) && surname != null && a.surname.equalsIgnoreCase(surname.trim())) return a;
        return null;
    }

    private void avatar(Req r, String name) throws IOException {
        String id = r.query.getOrDefault("applicationUserId", "");
        if (name.equals("SaveAvatar")) {
            data.avatars.put(id, filePart(r));
            json(r, map());
        } else if (name.equals("GetAvatar")) {
            byte[] bytes = data.avatars.get(id);
            if (bytes == null) throw new Fail(404, "no avatar");
            send(r.ex, 200, "image/jpeg", bytes);
        } else throw new Fail(404, "no such path");
    }

    /** The request's account: personalAccountId of the body when given, else the user's current one. */
    private Data.Account current(Req r, Data.User user) {
        String given = r.str("personalAccountId");
        long id = given != null && r.num("personalAccountId") != 0 ? r.num("personalAccountId") : user.currentAccountId;
        Data.Account a = data.account(id);
        if (a == null && given == null) throw new Fail(404, "no current personal account");
        if (a == null || !user.email.equals(a.user)) throw new Fail(403, "not your personal account");
        return a;
    }

    private void personalAccount(Req r, Data.User user, String name) throws IOException {
        switch (name) {
            case "GetAllPersonalAccounts": {
                List<Object> list = new ArrayList<>();
                for (Data.Account a : data.accounts)
                    if (user.email.equals(a.user))
                        list.add(map("id", a.id, "paymentCode", a.paymentCode, "apartmentFullAddress", a.apartmentFullAddress,
                                "apartmentOwnerFullName", a.ownerFullName));
                json(r, list);
                return;
            }
            case "SetPersonalAccountAsCurrent": {
                Data.Account a;
                try {
                    a = data.account(Long.parseLong(r.query.getOrDefault("personalAccountId", "")));
                } catch (NumberFormatException e) {
                    throw new Fail(400, "personalAccountId is not a number");
                }
                if (a == null || !user.email.equals(a.user)) throw new Fail(403, "not your personal account");
                user.currentAccountId = a.id;
                json(r, map());
                return;
            }
            case "FindPersonalAccount":
                if (find(r.str("paymentCode"), r.str("surname")) == null) throw new Fail(404, "no such personal account");
                json(r, map());
                return;
            case "ClaimsDictionary": {
                List<Object> list = new ArrayList<>();
                String paidId = r.query.get("claimPaidId");
                List<Data.Kind> kinds = data.claimKinds;
                if (paidId != null) {
                    Data.PaidService s;
                    try {
                        s = data.paidService(Integer.parseInt(paidId));
                    } catch (NumberFormatException e) {
                        s = null;
                    }
                    if (s == null) throw new Fail(404, "no such paid service");
                    kinds = s.kinds;
                }
                for (Data.Kind k : kinds) list.add(map("id", k.id, "name", k.name));
                json(r, list);
                return;
            }
            case "ClaimsPaidDictionary": {
                List<Object> list = new ArrayList<>();
                for (Data.PaidService s : data.paidServices) list.add(map("id", s.id, "name", s.name, "note", s.note));
                json(r, list);
                return;
            }
            default:
        }
        Data.Account a = current(r, user);
        switch (name) {
            case "Accruals": accruals(r, a); break;
            case "Payments": {
                List<Object> list = new ArrayList<>();
                for (Data.Payment p : a.payments) {
                    String[] d = p.date.split("-");
                    if (inRange(r, Integer.parseInt(d[0]), Integer.parseInt(d[1])))
                        list.add(map("paydCalculationMonth", p.paydCalculationMonth, "calculationMonth", p.calculationMonth,
                                "paymentDate", p.date, "paymentPlacement", p.place, "sumPayment", p.sum));
                }
                json(r, map("payments", list));
                break;
            }
            case "SocialPayments": {
                List<Object> list = new ArrayList<>();
                for (Data.SocialPayment p : a.socialPayments)
                    if (inRange(r, p.year, p.month)) list.add(map("socialPaymentName", p.name, "sumPayment", p.sum));
                json(r, map("socialPayments", list));
                break;
            }
            case "MeterReadings": {
                List<Object> list = new ArrayList<>();
                for (Data.Meter m : a.meters)
                    for (Data.Reading x : m.readings) if (inRange(r, x.year, x.month)) list.add(reading(m, x));
                json(r, map("meterReadings", list));
                break;
            }
            case "LastMeterReadings": {
                List<Object> list = new ArrayList<>();
                for (Data.Meter m : a.meters) {
                    Data.Reading last = null;
                    for (Data.Reading x : m.readings) if (last == null || key(x) > key(last)) last = x;
                    if (last == null) {
                        last = new Data.Reading();
                        last.year = a.info.calculationYear;
                        last.month = a.info.calculationMonth;
                    }
                    list.add(reading(m, last));
                }
                json(r, map("meterReadings", list));
                break;
            }
            case "EnterMeterReading": enterReading(r, a); break;
            case "Claims": claimList(r, a.claims, r.query.get("claimStatus"), CLAIM_STATUS); break;
            case "ClaimsPaid": claimList(r, a.paidClaims, r.query.get("claimPaidStatus"), PAID_STATUS); break;
            case "ClaimDetails": details(r, claim(a.claims, r.at(4)), CLAIM_STATUS); break;
            case "ClaimPaidDetails": details(r, claim(a.paidClaims, r.at(4)), PAID_STATUS); break;
            case "CreateClaim": {
                int kindId = (int) r.num("claimKindId");
                Data.Kind k = data.claimKind(kindId) != null ? data.claimKind(kindId) : data.paidKind(kindId);
                if (k == null) throw new Fail(400, "no such claim kind");
                a.claims.add(newClaim(r, k));
                json(r, map());
                break;
            }
            case "CreateClaimPaid": {
                int kindId = (int) r.num("claimKindId");
                Data.Kind k = data.paidKind(kindId);
                if (k == null) throw new Fail(400, "no such paid service kind");
                Data.Claim c = newClaim(r, k);
                c.serviceId = data.serviceOfKind(kindId).id;
                c.price = k.price;
                c.claimPaidNumber = String.format("%06d", c.id);
                a.paidClaims.add(c);
                json(r, map());
                break;
            }
            case "CloseAbonentClaim": setStatus(r, claim(a.claims, r.str("claimId")), "6", false); break;
            case "DeclineAbonentClaim": setStatus(r, claim(a.claims, r.str("claimId")), "7", true); break;
            case "CloseAbonentClaimPaid": setStatus(r, claim(a.paidClaims, r.str("claimPaidId")), "8", false); break;
            case "DeclineAbonentClaimPaid": setStatus(r, claim(a.paidClaims, r.str("claimPaidId")), "9", true); break;
            case "CommentAbonentClaim": comment(r, claim(a.claims, r.str("claimId"))); break;
            case "CommentAbonentClaimPaid": comment(r, claim(a.paidClaims, r.str("claimPaidId"))); break;
            case "Notifications": {
                boolean all = "true".equalsIgnoreCase(r.query.get("showAll"));
                List<Object> list = new ArrayList<>();
                for (Data.Notification n : a.notifications)
                    if (all || n.isNew) {
                        list.add(map("id", n.id, "title", n.title, "description", n.description, "body", n.body,
                                "isNewNotification", n.isNew));
                        if (!all) n.isNew = false;
                    }
                json(r, list);
                break;
            }
            case "NewNotificationsCount": {
                int count = 0;
                for (Data.Notification n : a.notifications) if (n.isNew) count++;
                json(r, map("count", count));
                break;
            }
            case "GetListDevices": {
                List<Object> list = new ArrayList<>();
                for (Data.Device d : a.devices)
                    list.add(map("id", d.id, "dictDeviceTypesId", d.dictDeviceTypesId, "houseAddress", d.houseAddress,
                            "note", d.note, "link", base() + "camera/" + d.id));
                json(r, list);
                break;
            }
            case "UnitellerPay":
            case "TinkoffPay": {
                Data.Order o = new Data.Order();
                o.accountId = a.id;
                o.method = name;
                o.total = r.query.get("total");
                o.charge = r.query.get("charge");
                o.organizationCode = r.query.get("organizationCode");
                o.claimPaidNumber = r.query.get("claimPaidNumber");
                if (o.total == null) throw new Fail(400, "total missing");
                data.orders.add(o);
                int n = data.orders.size();
                json(r, map("paysData", base() + "pay/" + n, "signature", md5(n + ":" + o.total)));
                break;
            }
            default: throw new Fail(404, "no such path");
        }
    }

    private void accruals(Req r, Data.Account a) throws IOException {
        int[] ym = month(r.str("calculationMonth"));
        List<Object> list = new ArrayList<>();
        double debt = 0, accrued = 0, toPay = 0;
        for (Data.AccrualMonth m : a.accruals)
            if (m.year == ym[0] && m.month == ym[1])
                for (Data.Service s : m.services) {
                    list.add(map("ServiceName", s.name, "SupplierName", s.supplier == null ? "-" : s.supplier,
                            "MeasureName", s.unit, "Tariff", s.tariff, "SumInsaldo", s.insaldo, "DebtOrOverpayment", s.debt,
                            "AccruedTariffNondelivery", s.accrued, "AccruedForPayment", s.toPay));
                    debt += s.debt;
                    accrued += s.accrued;
                    toPay += s.toPay;
                }
        json(r, map("Accruals", list, "Totals", map("DebtOrOverpayment", round(debt),
                "AccruedTariffNondelivery", round(accrued), "AccruedForPayment", round(toPay))));
    }

    private static double round(double x) {
        return Math.round(x * 100) / 100.0;
    }

    /** "Y-M-01" → {Y, M}. */
    private static int[] month(String date) {
        try {
            String[] p = date.split("-");
            return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
        } catch (RuntimeException e) {
            throw new Fail(400, "a date \"Y-M-01\" is required, got " + date);
        }
    }

    private static int key(Data.Reading x) {
        return x.year * 12 + x.month - 1;
    }

    /** Whether year/month lies in dateFrom..dateTo (by month, inclusive; a missing bound is open). */
    private static boolean inRange(Req r, int year, int month) {
        int k = year * 12 + month - 1;
        String from = r.str("dateFrom"), to = r.str("dateTo");
        if (from != null) { int[] f = month(from); if (k < f[0] * 12 + f[1] - 1) return false; }
        if (to != null) { int[] t = month(to); if (k > t[0] * 12 + t[1] - 1) return false; }
        return true;
    }

    private static Map<String, Object> reading(Data.Meter m, Data.Reading x) {
        return map("meterId", m.id, "meterNumber", m.number, "serviceName", m.serviceName, "measureName", m.unit,
                "value", x.value, "readingDate", x.date, "calculationApplyingMonth", x.month - 1,
                "calculationApplyingYear", x.year);
    }

    private void enterReading(Req r, Data.Account a) throws IOException {
        long meterId = r.num("meterId");
        double value;
        try {
            value = Double.parseDouble(String.valueOf(r.str("value")));
        } catch (NumberFormatException e) {
            throw new Fail(400, "value is not a number");
        }
        Data.Meter meter = null;
        for (Data.Meter m : a.meters) if (m.id == meterId) meter = m;
        if (meter == null) throw new Fail(404, "no such meter");
        // The reading is for the month after the calculation month, the one the entry screen names.
        Data.Reading now = new Data.Reading();
        now.year = a.info.calculationYear + a.info.calculationMonth / 12;
        now.month = a.info.calculationMonth % 12 + 1;
        Data.Reading before = null;
        for (Data.Reading x : meter.readings)
            if (key(x) < key(now) && (before == null || key(x) > key(before))) before = x;
        if (before != null && value < before.value) {
            json(r, map("success", false, "message", "Показание не может быть меньше предыдущего (" + before.value + ")"));
            return;
        }
        meter.readings.removeIf(x -> key(x) == key(now));
        now.value = value;
        now.date = LocalDateTime.now().toLocalDate().toString();
        meter.readings.add(now);
        json(r, map("success", true, "message", "Показание принято"));
    }

    private void claimList(Req r, List<Data.Claim> claims, String status, String[] names) throws IOException {
        List<Object> list = new ArrayList<>();
        for (int i = claims.size() - 1; i >= 0; i--) {
            Data.Claim c = claims.get(i);
            if (status == null || status.isEmpty() || status.equals(c.status))
                list.add(map("id", c.id, "claimKindName", c.kindName, "claimStatusId", c.status,
                        "claimStatusText", statusText(names, c.status), "description", c.description,
                        "creationTime", c.creationTime, "changedTime", c.changedTime));
        }
        json(r, map("claims", list));
    }

    private static String statusText(String[] names, String status) {
        try {
            return names[Integer.parseInt(status)];
        } catch (RuntimeException e) {
            return status;
        }
    }

    private static Data.Claim claim(List<Data.Claim> claims, String id) {
        for (Data.Claim c : claims) if (String.valueOf(c.id).equals(id == null ? null : id.trim())) return c;
        throw new Fail(404, "no such claim");
    }

    private Map<String, Object> employee(String applicationUserId) {
        if (applicationUserId == null) return null;
        Data.Employee e = data.employee(applicationUserId);
        return map("applicationUserId", applicationUserId, "displayName", e == null ? applicationUserId : e.displayName);
    }

    private void details(Req r, Data.Claim c, String[] names) throws IOException {
        List<Object> comments = new ArrayList<>();
        for (Data.Comment k : c.comments)
            comments.add(map("comment", k.comment, "creationTimeString", k.time, "exchangeFileId", k.exchangeFileId,
                    "employee", employee(k.employee)));
        json(r, map("id", c.id, "claimKindName", c.kindName, "claimStatusId", c.status,
                "claimStatusText", statusText(names, c.status), "description", c.description,
                "creationTime", c.creationTime, "price", c.price, "claimPaidNumber", c.claimPaidNumber,
                "employee", employee(c.employee), "commentList", comments));
    }

    private Data.Claim newClaim(Req r, Data.Kind k) {
        Data.Claim c = new Data.Claim();
        c.id = data.nextClaimId();
        c.kindId = k.id;
        c.kindName = k.name;
        c.status = "1";
        c.description = r.str("description");
        c.creationTime = c.changedTime = LocalDateTime.now().format(ISO);
        String file = r.str("exchangeFileId");
        if (file != null && !file.isEmpty()) c.comments.add(residentComment("Приложен файл", file));
        return c;
    }

    private static Data.Comment residentComment(String text, String fileId) {
        Data.Comment k = new Data.Comment();
        k.comment = text;
        k.time = LocalDateTime.now().format(COMMENT_TIME);
        k.exchangeFileId = fileId == null || fileId.isEmpty() ? null : fileId;
        return k;
    }

    private void setStatus(Req r, Data.Claim c, String status, boolean withComment) throws IOException {
        c.status = status;
        c.changedTime = LocalDateTime.now().format(ISO);
        String text = r.str("comment");
        if (withComment && text != null && !text.isEmpty()) c.comments.add(residentComment(text, null));
        json(r, map());
    }

    private void comment(Req r, Data.Claim c) throws IOException {
        String text = r.str("comment"), file = r.str("exchangeFileId");
        if ((text == null || text.isEmpty()) && file == null) throw new Fail(400, "empty comment");
        c.comments.add(residentComment(text == null ? "" : text, file));
        c.changedTime = LocalDateTime.now().format(ISO);
        json(r, map());
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(Req r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new Fail(400, "multipart body expected");
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) break;
            int next = indexOf(body, delim, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*name=\"file\".*")) return Arrays.copyOfRange(body, headersEnd + 4, next);
            pos = next;
        }
        throw new Fail(400, "no part named file");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- news/ (the club's site)

    private void news(Req r) throws IOException {
        String a = r.at(1), b = r.at(2), c = r.at(3);
        if (newsDown) throw new Fail(503, "news site down");
        if (a.equals("api") && b.equals("news") && c.equals("posts.json")) {
            List<Object> entries = new ArrayList<>();
            for (Data.NewsPost p : data.news)
                entries.add(map("id", p.id, "title", p.title, "slug", p.slug, "content", p.content, "abstract", p.summary,
                        "enabled", p.enabled, "publication_date_start", p.date, "collection_id", 1, "created_at", p.date,
                        "updated_at", p.date, "media_id", p.mediaId, "comments_default_status", 0, "comments_enabled", false,
                        "user_id", 1, "tags", new ArrayList<>()));
            json(r, map("entries", entries, "page", 1, "last_page", 1, "per_page", entries.size(), "total", entries.size()));
        } else if (a.equals("posts") && b.isEmpty()) {
            // Query parameters such as page or per_page are ignored here, so every enabled post
            // comes back in one list, unlike the WordPress posts endpoint, which splits its
            // results into pages.
            List<Object> list = new ArrayList<>();
            for (Data.NewsPost p : data.news)
                if (p.enabled)
                    list.add(map("id", p.id, "date", p.date, "slug", p.slug, "title", map("rendered", p.title),
                            "content", map("rendered", p.content), "featured_media", p.mediaId));
            json(r, list);
        } else if (a.equals("media") && b.equals("file") && c.endsWith(".png")) {
            send(r.ex, 200, "image/png", png(mediaId(c.substring(0, c.length() - 4))));
        } else if (a.equals("media") && b.equals("download") && !c.isEmpty()) {
            json(r, media(mediaId(c)));
        } else if (a.equals("media") && !b.isEmpty() && c.isEmpty()) {
            json(r, media(mediaId(b)));
        } else throw new Fail(404, "no such path");
    }

    private int mediaId(String s) {
        try {
            int id = Integer.parseInt(s);
            if (data.newsByMedia(id) != null) return id;
        } catch (NumberFormatException e) {
            // falls through to 404
        }
        throw new Fail(404, "no such media");
    }

    /** The WordPress media shape (ImageRes). */
    private Map<String, Object> media(int id) {
        Data.NewsPost p = data.newsByMedia(id);
        String url = base() + "news/media/file/" + id + ".png";
        // Every image is reported as 64×64 with the thumbnail and full sizes pointing at the same
        // generated file, whereas WordPress reports the uploaded file's real dimensions and lists
        // separately scaled files for its sizes.
        Map<String, Object> size = map("file", id + ".png", "width", 64, "height", 64, "mime_type", "image/png", "source_url", url);
        return map("id", id, "date", p.date, "slug", "image-" + id, "status", "inherit", "type", "attachment",
                "title", map("rendered", p.title), "media_type", "image", "mime_type", "image/png", "post", p.id,
                "source_url", url, "media_details", map("width", 64, "height", 64, "file", id + ".png",
                        "sizes", map("thumbnail", size, "full", size)));
    }

    /** A 64×64 PNG of one colour chosen by id. */
    private static byte[] png(int id) throws IOException {
        int[] colours = {0x1E88E5, 0x43A047, 0xFDD835, 0xE53935, 0x8E24AA, 0x00ACC1};
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, colours[id % colours.length]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- dop/ (building controller), pay/, camera/

    private void dop(Req r) throws IOException {
        Data.Controller c = data.controller;
        String name = r.at(1);
        switch (name) {
            case "building-temp1": case "ostrovskyi-temp1": h1(r, c.streetTemp); break;
            case "building-temp2": case "ostrovskyi-temp2": h1(r, c.hotWaterTemp); break;
            case "building-dvolt1": case "ostrovskyi-dvolt1": h1(r, c.voltage); break;
            case "building-pres1": case "ostrovskyi-pres1": h1(r, c.coldWaterPressure); break;
            case "vorota":
                c.gateOpenCount++;
                text(r, "Ворота открываются");
                break;
            case "camera": html(r, "<h1>Камера контроллера</h1><p>Изображение камеры здесь не передаётся.</p>"); break;
            default: throw new Fail(404, "no such sensor");
        }
    }

    private static void h1(Req r, double value) throws IOException {
        send(r.ex, 200, "text/html; charset=utf-8",
                ("<html><body><h1>" + value + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void payPage(Req r) throws IOException {
        int n;
        try {
            n = Integer.parseInt(r.at(1));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > data.orders.size()) throw new Fail(404, "no such order");
        Data.Order o = data.orders.get(n - 1);
        html(r, "<h1>Платёж не проведён</h1><p>Сумма: " + esc(o.total) + " руб.</p>"
                + (o.claimPaidNumber == null ? "" : "<p>Заявка № " + esc(o.claimPaidNumber) + "</p>")
                + "<p>Оплата не выполнена.</p>");
    }

    private void cameraPage(Req r) throws IOException {
        for (Data.Account a : data.accounts)
            for (Data.Device d : a.devices)
                if (String.valueOf(d.id).equals(r.at(1))) {
                    html(r, "<h1>Камера: " + esc(d.note) + "</h1><p>" + esc(d.houseAddress) + "</p>");
                    return;
                }
        throw new Fail(404, "no such device");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
