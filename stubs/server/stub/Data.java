// Stand-in for the portal server's database (with the news site's posts and the building controller's
// sensors): the in-memory state of PortalServer, seeded from stubs/server/seed.json. Every field is
// public so that tests can read and change it between requests.
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

    public List<User> users = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    /** Free claim kinds (no claimPaidId). */
    public List<Kind> claimKinds = new ArrayList<>();
    /** Paid services, each with its sub-kinds. */
    public List<PaidService> paidServices = new ArrayList<>();
    public List<Employee> employees = new ArrayList<>();
    public List<NewsPost> news = new ArrayList<>();
    public Controller controller = new Controller();

    /** Uploaded files (ImportFile) by id; the next id handed out. */
    public Map<String, byte[]> files = new HashMap<>();
    public int nextFileId = 1;
    /** Avatars by applicationUserId (the resident's e-mail). */
    public Map<String, byte[]> avatars = new HashMap<>();
    /** Session token → user e-mail. */
    public Map<String, String> sessions = new HashMap<>();
    /** Payment orders handed out; /pay/n shows orders.get(n - 1). */
    public List<Order> orders = new ArrayList<>();

    public static class User {
        public String email;
        public String password;
        public String displayName;
        /** 0 when the user has no account yet. */
        public long currentAccountId;
    }

    public static class Account {
        public long id;
        public String paymentCode;
        public String surname;
        public String ownerFullName;
        public String apartmentFullAddress;
        public String room;
        /** E-mail of the bound user, or null. */
        public String user;
        public Info info = new Info();
        public List<AccrualMonth> accruals = new ArrayList<>();
        public List<Payment> payments = new ArrayList<>();
        public List<SocialPayment> socialPayments = new ArrayList<>();
        public List<Meter> meters = new ArrayList<>();
        public List<Device> devices = new ArrayList<>();
        public List<Claim> claims = new ArrayList<>();
        public List<Claim> paidClaims = new ArrayList<>();
        public List<Notification> notifications = new ArrayList<>();
    }

    /** GeneralInfo values; the field names are the JSON keys. */
    public static class Info {
        public int calculationMonth = 11;
        public int calculationYear = 2026;
        public boolean claimsPaidModuleAllowed = true;
        public boolean multiAccountsAllowed;
        public int androidCriticalVersion = 1;
        public boolean paymentAllowed = true;
        public int paymentMode = 1;
        public String paymentComission = "1.5";
        public String dispatcherPhoneNumber;
    }

    public static class AccrualMonth {
        public int year;
        public int month;
        public List<Service> services = new ArrayList<>();
    }

    public static class Service {
        public String name;
        /** null = none ("-" on the wire). */
        public String supplier;
        public String unit;
        public double tariff;
        public double insaldo;
        public double debt;
        public double accrued;
        public double toPay;
    }

    public static class Payment {
        /** "yyyy-MM-dd"; the period filter uses its year and month. */
        public String date;
        public String place;
        public double sum;
        public int calculationMonth;
        public int paydCalculationMonth;
    }

    public static class SocialPayment {
        public int year;
        public int month;
        public String name;
        public double sum;
    }

    public static class Meter {
        public long id;
        public String number;
        public String serviceName;
        public String unit;
        public List<Reading> readings = new ArrayList<>();
    }

    public static class Reading {
        public int year;
        /** 1..12 (0-based only on the wire). */
        public int month;
        public double value;
        /** "yyyy-MM-dd". */
        public String date;
    }

    public static class Device {
        public int id;
        public int dictDeviceTypesId;
        public String houseAddress;
        public String note;
    }

    /** A free claim, or a paid one (then serviceId, kindId, price and claimPaidNumber are set). */
    public static class Claim {
        public long id;
        public int kindId;
        public String kindName;
        public String status;
        public String description;
        /** "yyyy-MM-dd'T'HH:mm:ss". */
        public String creationTime;
        public String changedTime;
        /** applicationUserId of the assigned employee, or null. */
        public String employee;
        public List<Comment> comments = new ArrayList<>();
        public int serviceId;
        public double price;
        public String claimPaidNumber;
    }

    public static class Comment {
        public String comment;
        /** "dd-MM-yyyy (HH:mm:ss)". */
        public String time;
        public String exchangeFileId;
        /** applicationUserId of the employee who wrote it; null = the resident. */
        public String employee;
    }

    public static class Notification {
        public int id;
        public String title;
        public String description;
        /** A date "yyyy-MM-dd'T'HH:mm:ss" (the app shows body as the date). */
        public String body;
        public boolean isNew;
    }

    public static class Kind {
        public int id;
        public String name;
        public double price;
    }

    public static class PaidService {
        public int id;
        public String name;
        public String note;
        public List<Kind> kinds = new ArrayList<>();
    }

    public static class Employee {
        public String applicationUserId;
        public String displayName;
    }

    public static class NewsPost {
        public int id;
        public String title;
        public String slug;
        public String summary;
        public String content;
        public boolean enabled;
        /** "yyyy-MM-dd'T'HH:mm:ss". */
        public String date;
        /** 0 = no picture. */
        public int mediaId;
    }

    public static class Controller {
        public double streetTemp;
        public double hotWaterTemp;
        public double voltage;
        public double coldWaterPressure;
        public int gateOpenCount;
    }

    public static class Order {
        public long accountId;
        public String method;
        public String total;
        public String charge;
        public String organizationCode;
        public String claimPaidNumber;
    }

    public User user(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public Account account(long id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }

    public Employee employee(String applicationUserId) {
        for (Employee e : employees) if (e.applicationUserId.equals(applicationUserId)) return e;
        return null;
    }

    public Kind claimKind(int id) {
        for (Kind k : claimKinds) if (k.id == id) return k;
        return null;
    }

    public PaidService paidService(int id) {
        for (PaidService s : paidServices) if (s.id == id) return s;
        return null;
    }

    /** The paid service that owns sub-kind id, or null. */
    public PaidService serviceOfKind(int kindId) {
        for (PaidService s : paidServices) for (Kind k : s.kinds) if (k.id == kindId) return s;
        return null;
    }

    public Kind paidKind(int kindId) {
        PaidService s = serviceOfKind(kindId);
        if (s != null) for (Kind k : s.kinds) if (k.id == kindId) return k;
        return null;
    }

    public long nextClaimId() {
        long max = 0;
        for (Account a : accounts) {
            for (Claim c : a.claims) max = Math.max(max, c.id);
            for (Claim c : a.paidClaims) max = Math.max(max, c.id);
        }
        return max + 1;
    }

    public NewsPost newsByMedia(int mediaId) {
        for (NewsPost p : news) if (mediaId != 0 && p.mediaId == mediaId) return p;
        return null;
    }
}
