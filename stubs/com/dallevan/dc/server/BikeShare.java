/*
 * Stand-in for the bike-share API server, which is not rebuilt: the state behind ApiServer
 * (users, SMS codes, stations, docks, bikes, trades, ride records, bills, feedback), kept in
 * memory and seeded from seed.json, and the answer to each method of the JSON API.
 */
package com.dallevan.dc.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.ToIntFunction;

class BikeShare {

    /** GetBike answers the bikes and stations within this distance of the given point. */
    private static final double NEAR_METRES = 3000;

    static class Station {
        String code, name, mac;
        double latitude, longitude;
        List<String> locks = new ArrayList<>();
    }

    /** A free bike has a position; a docked one names its station and lock instead. */
    static class Bike {
        String bikeno, lockNo, station, lockId;
        double latitude, longitude;
        transient Trade trade;
    }

    static class User {
        String phone, devicenum, realname, idnum, pushId, terminalInfo;
        BigDecimal balance = BigDecimal.ZERO, foregift = BigDecimal.ZERO, voucher = BigDecimal.ZERO;
        String discount = "1.0";
        Map<String, String> pack;
        transient Trade trade;
        transient List<Record> records = new ArrayList<>();
        transient List<Bill> bills = new ArrayList<>();
        transient List<Feedback> feedback = new ArrayList<>();
    }

    static class Trade {
        String id, phone, stationCode, lockId;
        Bike bike;
        int status;
        long start;
        final List<double[]> track = new ArrayList<>();
    }

    /** Fields named as the app's RecordBean reads them. */
    static class Record {
        int ID;
        String bikeNo, rentTime, returnTime, tradeSum, startPoint, endPoint;
        String rentLatitude, rentLongitude, returnLatitude, returnLongitude;
        transient long start, end;
        transient List<double[]> track;
    }

    static class Bill {
        int accountRecordId;
        String paid, tradeMoney, tradeType;
        long timeStamp;
    }

    static class Feedback {
        String create_time, fcontent, feedback_id, pic_key, rcontent = "";
        transient String type, bikeno;
    }

    static class Seed {
        String deposit;
        List<Station> stations;
        List<Bike> bikes;
        List<Map<String, String>> packages;
        List<User> users;
        Map<String, String> wxpay;
    }

    /** The address ApiServer serves an uploaded picture's key under; a feedback's pic_key is that address. */
    String pictureUrl = "";

    private final Seed seed;
    private final BigDecimal deposit;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Bike> bikes = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Trade> pending = new HashMap<>();
    private final Random random = new Random();
    private int serial = 1;

    BikeShare() {
        seed = new Gson().fromJson(new InputStreamReader(
                BikeShare.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        deposit = new BigDecimal(seed.deposit);
        for (User u : seed.users) {
            users.put(u.phone, u);
        }
        for (Bike b : seed.bikes) {
            bikes.put(b.bikeno, b);
        }
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String pushId(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.pushId;
    }

    /** Answers one JSON call; phone is the session's user, or null. */
    synchronized Map<String, Object> call(String method, JsonObject p, String phone) {
        User u = phone == null ? null : users.get(phone);
        switch (method) {
            case "GetCaptcha": {
                String to = str(p, "phone");
                if (!to.matches("1\\d{10}")) {
                    return reply(-18, null);
                }
                sendSms(to);
                return reply(0, null);
            }
            case "UserRegister": {
                String to = str(p, "phone");
                String code = smsCodes.get(to);
                if (code == null || !code.equals(str(p, "captcha"))) {
                    return reply(-3, null);
                }
                smsCodes.remove(to);
                User user = users.get(to);
                if (user == null) {
                    user = new User();
                    user.phone = to;
                    users.put(to, user);
                }
                user.devicenum = str(p, "devicenum");
                return reply(0, null);
            }
            case "UserLogin": {
                User user = users.get(str(p, "phone"));
                if (user == null) {
                    return reply(-2, null);
                }
                return reply(user.devicenum.equals(str(p, "devicenum")) ? 0 : -4, null);
            }
            case "UserLogout":
                return reply(0, null);
            case "UpdateToken":
                u.pushId = str(p, "pushId");
                u.terminalInfo = str(p, "terminalInfo");
                return reply(0, null);
            case "IdentityCheck":
                if (str(p, "realname").isEmpty() || !validIdNumber(str(p, "idnum"))) {
                    return reply(-39, null);
                }
                u.realname = str(p, "realname");
                u.idnum = str(p, "idnum");
                return reply(0, null);
            case "HasIDCheck":
                return u.idnum == null ? reply(-36, null)
                        : reply(0, map("realname", u.realname, "idnum", u.idnum));
            case "RevokeIdentityCheck":
                u.realname = u.idnum = null;
                return reply(0, null);
            case "GetBalance":
                return reply(0, map("balance", money(u.balance), "discount", u.discount,
                        "foregift", money(u.foregift), "voucher", money(u.voucher), "packageinfo", u.pack));
            case "CleanBalance":
                u.balance = BigDecimal.ZERO;
                return reply(0, null);
            case "GetPackage":
                return reply(0, map("packageList", seed.packages));
            case "Alipay":
            case "Weixinpay":
                return order(u, method, str(p, "amount"), str(p, "rechargeType"));
            case "Refund":
                if (u.foregift.signum() == 0 || u.trade != null) {
                    return reply(-20, null);
                }
                bill(u, "退押金", u.foregift, "已退款");
                u.foregift = BigDecimal.ZERO;
                return reply(0, null);
            case "GetBike":
                return nearby(num(p, "latitude"), num(p, "longitude"));
            case "GetAroundStationInfo":
                return aroundStations(num(p, "latitude"), num(p, "longitude"));
            case "GetStationInfo": {
                Station s = station(str(p, "stationCode"));
                return s == null ? reply(-901, null) : reply(0, map("locksList", locks(s)));
            }
            case "GetAllStations": {
                List<Object> list = new ArrayList<>();
                for (Station s : seed.stations) {
                    list.add(stationBean(s));
                }
                return reply(0, list);
            }
            case "GetLockNo": {
                Bike b = bikes.get(str(p, "bikeNo"));
                return b == null || b.lockNo == null ? reply(-6, null) : reply(0, b.lockNo);
            }
            case "Rent":
                return rent(u, bikes.get(str(p, "MAC")));
            case "RentRequest":
                return rentRequest(u, str(p, "stationCode"), str(p, "lockId"));
            case "RentCaptcha":
                return rentCaptcha(u, p);
            case "GetUserTradeStatus":
                return tradeStatus(u);
            case "UploadRecord":
                return uploadRecord(p);
            case "GetTradeRecord":
                return reply(0, map("recordList", page(u.records, (int) num(p, "recordNum"),
                        (int) num(p, "pageNum"), (int) num(p, "ID"), r -> r.ID), "total", u.records.size()));
            case "GetUserAccountRecords":
                return reply(0, page(u.bills, (int) num(p, "pageSize"), (int) num(p, "pageNum"),
                        (int) num(p, "accountRecordId"), b -> b.accountRecordId));
            case "BikeTrajectory":
                return trajectory(u, str(p, "lockNo"), (long) num(p, "startTime"), (long) num(p, "endTime"));
            case "SendFeedback": {
                Feedback f = new Feedback();
                f.feedback_id = String.valueOf(serial++);
                f.create_time = time(now());
                f.type = str(p, "type");
                f.bikeno = str(p, "bikeno");
                f.fcontent = str(p, "content");
                String key = str(p, "imgkey");
                f.pic_key = key.isEmpty() ? "" : pictureUrl + key;
                u.feedback.add(0, f);
                return reply(0, null);
            }
            case "GetFeedbackReply":
                return reply(0, page(u.feedback, (int) num(p, "recordNum"), 0, (int) num(p, "ID"),
                        f -> Integer.parseInt(f.feedback_id)));
            default:
                return reply(-902, null);
        }
    }

    private void sendSms(String phone) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // what an SMS gateway would deliver
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
    }

    /**
     * Makes a payment order for the billing side; paying it is the billing side's business. A
     * package the balance covers is paid from the balance at once (-38).
     */
    private Map<String, Object> order(User u, String method, String amount, String rechargeType) {
        BigDecimal sum;
        String subject;
        if ("-1".equals(rechargeType)) {
            sum = deposit;
            subject = "押金";
        } else if ("0".equals(rechargeType)) {
            sum = amount.matches("\\d+(\\.\\d{1,2})?") ? new BigDecimal(amount) : BigDecimal.ZERO;
            subject = "余额充值";
        } else {
            Map<String, String> pack = null;
            for (Map<String, String> each : seed.packages) {
                if (each.get("packageid").equals(rechargeType)) {
                    pack = each;
                }
            }
            sum = pack == null ? BigDecimal.ZERO : new BigDecimal(pack.get("cost"));
            subject = pack == null ? "" : pack.get("proname");
            if (pack != null && u.balance.compareTo(sum) >= 0) {
                u.balance = u.balance.subtract(sum);
                u.pack = pack;
                bill(u, "购买套餐", sum.negate(), "已支付");
                return reply(-38, null);
            }
        }
        if (sum.signum() <= 0) {
            return reply(-901, null);
        }
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (serial++);
        String nonce = Long.toHexString(random.nextLong());
        if ("Alipay".equals(method)) {
            String text = "out_trade_no=" + orderNo + "&subject=" + subject + "&total_amount=" + money(sum)
                    + "&nonce=" + nonce;
            return reply(0, map("payinfo", text + "&sign=" + md5(text + seed.wxpay.get("key"))));
        }
        Map<String, Object> info = map("appid", seed.wxpay.get("appid"), "noncestr", nonce,
                "package", "Sign=WXPay", "partnerid", seed.wxpay.get("partnerid"),
                "prepayid", "wx" + orderNo, "timestamp", String.valueOf(now()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : info.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        info.put("sign", md5(text + "key=" + seed.wxpay.get("key")).toUpperCase());
        return reply(0, info);
    }

    private Map<String, Object> nearby(double lat, double lng) {
        List<Bike> near = new ArrayList<>();
        for (Bike b : bikes.values()) {
            if (b.station == null && b.trade == null && distance(lat, lng, b.latitude, b.longitude) <= NEAR_METRES) {
                near.add(b);
            }
        }
        near.sort(Comparator.comparingDouble(b -> distance(lat, lng, b.latitude, b.longitude)));
        List<Object> aroundbikes = new ArrayList<>();
        for (Bike b : near) {
            aroundbikes.add(map("bikeno", b.bikeno, "latitude", coord(b.latitude), "longitude", coord(b.longitude)));
        }
        List<Object> aroundstations = new ArrayList<>();
        for (Station s : byDistance(lat, lng)) {
            if (distance(lat, lng, s.latitude, s.longitude) <= NEAR_METRES) {
                aroundstations.add(map("stationCode", s.code, "stationName", s.name, "stationMac", s.mac,
                        "latitude", coord(s.latitude), "longitude", coord(s.longitude), "bikeNum", docked(s)));
            }
        }
        if (aroundbikes.isEmpty() && aroundstations.isEmpty()) {
            return reply(-19, null);
        }
        return reply(0, map("aroundbikes", aroundbikes, "aroundstations", aroundstations));
    }

    private Map<String, Object> aroundStations(double lat, double lng) {
        List<Station> sorted = byDistance(lat, lng);
        if (sorted.isEmpty()) {
            return reply(-19, null);
        }
        List<Object> beans = new ArrayList<>();
        for (Station s : sorted) {
            beans.add(stationBean(s));
        }
        Station nearest = sorted.get(0);
        return reply(0, map("nearestStationCode", nearest.code, "nearestStationName", nearest.name,
                "stationsInfo", beans, "locksInfo", locks(nearest)));
    }

    private Map<String, Object> rent(User u, Bike b) {
        if (b == null || b.lockNo == null) {
            return reply(-6, null);
        }
        if (u.foregift.compareTo(deposit) < 0) {
            // the amount still owed: the app offers the deposit page with it
            return reply(-8, money(deposit.subtract(u.foregift)));
        }
        if (b.trade != null && !b.trade.phone.equals(u.phone)) {
            return reply(502, null);
        }
        if (u.trade != null && u.trade.bike != b) {
            return reply(-9, null);
        }
        Trade t = u.trade != null ? u.trade : startTrade(u, newTrade(u, b, null, null), 1);
        return reply(0, map("encryptionKey", random.nextInt(256), "keys", Long.toHexString(random.nextLong()),
                "serverTime", (int) now(), "tradeId", t.id));
    }

    private Map<String, Object> rentRequest(User u, String stationCode, String lockId) {
        Station s = station(stationCode);
        if (s == null) {
            return reply(-11, null);
        }
        Bike b = dockedAt(s, lockId);
        if (b == null) {
            return reply(-13, null);
        }
        if (u.foregift.compareTo(deposit) < 0) {
            return reply(-8, null);
        }
        if (u.idnum == null) {
            // renting at a station is open only to a user whose identity is checked
            return reply(-15, null);
        }
        if (u.trade != null) {
            return reply(-9, null);
        }
        for (Trade t : pending.values()) {
            if (t.bike == b && !t.phone.equals(u.phone)) {
                return reply(-14, null);
            }
        }
        Trade t = newTrade(u, b, stationCode, lockId);
        pending.put(t.id, t);
        sendSms(u.phone);
        return reply(0, map("tradeId", t.id));
    }

    private Map<String, Object> rentCaptcha(User u, JsonObject p) {
        Trade t = pending.get(str(p, "tradeId"));
        if (t == null || !t.phone.equals(u.phone) || !t.stationCode.equals(str(p, "stationCode"))
                || !t.lockId.equals(str(p, "lockId"))) {
            return reply(-29, null);
        }
        if (!str(p, "captcha").equals(smsCodes.get(u.phone))) {
            return reply(-3, null);
        }
        smsCodes.remove(u.phone);
        pending.remove(t.id);
        Station s = station(t.stationCode);
        t.bike.station = t.bike.lockId = null;
        t.bike.latitude = s.latitude;
        t.bike.longitude = s.longitude;
        startTrade(u, t, 2);
        return reply(0, "请在" + s.name + t.lockId + "号桩取车");
    }

    private Trade newTrade(User u, Bike b, String stationCode, String lockId) {
        Trade t = new Trade();
        t.id = String.valueOf(serial++);
        t.phone = u.phone;
        t.bike = b;
        t.stationCode = stationCode;
        t.lockId = lockId;
        return t;
    }

    private Trade startTrade(User u, Trade t, int status) {
        t.status = status;
        t.start = now();
        t.track.add(new double[]{t.bike.latitude, t.bike.longitude});
        t.bike.trade = u.trade = t;
        return t;
    }

    private Map<String, Object> tradeStatus(User u) {
        Trade t = u.trade;
        if (t == null) {
            String last = u.records.isEmpty() ? "" : u.records.get(0).returnTime;
            return reply(0, map("userTradeStatus", 0, "lastTradeTime", last));
        }
        return reply(0, map("userTradeStatus", t.status, "bikeNo", t.bike.bikeno,
                "lockNo", t.bike.lockNo != null ? t.bike.lockNo : t.lockId, "tradeId", t.id,
                "lastTradeTime", time(t.start), "usingTime", String.valueOf(now() - t.start),
                "usingKM", String.format(Locale.US, "%.2f", length(t.track) / 1000)));
    }

    /** A ride record from a lock: a point on the ride, or (with an endTime) its end. */
    private Map<String, Object> uploadRecord(JsonObject p) {
        Bike b = bikes.get(str(p, "bikeId"));
        Trade t = b == null ? null : b.trade;
        if (t == null) {
            return reply(-29, null);
        }
        boolean located = !str(p, "latitude").isEmpty() && !str(p, "longitude").isEmpty();
        if (located) {
            t.track.add(new double[]{num(p, "latitude"), num(p, "longitude")});
        }
        long end = (long) num(p, "endTime");
        if (end <= 0) {
            return reply(0, null);
        }
        User u = users.get(t.phone);
        double[] from = t.track.get(0);
        double[] to = t.track.get(t.track.size() - 1);
        BigDecimal cost = str(p, "price").matches("\\d+(\\.\\d+)?") ? new BigDecimal(str(p, "price")) : BigDecimal.ZERO;
        Record r = new Record();
        r.ID = serial++;
        r.bikeNo = b.bikeno;
        r.start = t.start;
        r.end = Math.max(end, t.start);
        r.rentTime = time(r.start);
        r.returnTime = time(r.end);
        r.tradeSum = money(cost);
        r.track = t.track;
        r.rentLatitude = coord(from[0]);
        r.rentLongitude = coord(from[1]);
        r.returnLatitude = coord(to[0]);
        r.returnLongitude = coord(to[1]);
        r.startPoint = t.stationCode != null ? station(t.stationCode).name : "";
        r.endPoint = byDistance(to[0], to[1]).isEmpty() ? "" : byDistance(to[0], to[1]).get(0).name;
        u.records.add(0, r);
        boolean paid = u.balance.compareTo(cost) >= 0;
        if (paid) {
            u.balance = u.balance.subtract(cost);
        }
        bill(u, "骑行消费", cost.negate(), paid ? "已支付" : "未支付");
        b.latitude = to[0];
        b.longitude = to[1];
        if (t.status == 2) {
            redock(b);
        }
        b.trade = u.trade = null;
        return reply(0, null);
    }

    /** A dock bike goes back into a free lock of the nearest station. */
    private void redock(Bike b) {
        Station s = byDistance(b.latitude, b.longitude).get(0);
        for (String lock : s.locks) {
            if (dockedAt(s, lock) == null) {
                b.station = s.code;
                b.lockId = lock;
                return;
            }
        }
    }

    private Map<String, Object> trajectory(User u, String bikeNo, long from, long to) {
        List<Object> points = new ArrayList<>();
        for (Record r : u.records) {
            if (r.bikeNo.equals(bikeNo) && r.start <= to && r.end >= from) {
                for (double[] point : r.track) {
                    points.add(map("lat", point[0], "lon", point[1]));
                }
            }
        }
        return points.isEmpty() ? reply(-904, null) : reply(0, points);
    }

    private void bill(User u, String type, BigDecimal amount, String paid) {
        Bill bill = new Bill();
        bill.accountRecordId = serial++;
        bill.tradeType = type;
        bill.tradeMoney = money(amount);
        bill.paid = paid;
        bill.timeStamp = now();
        u.bills.add(0, bill);
    }

    /** Newest first: after the item with id anchor if one is given, else page pageNum. */
    private static <T> List<T> page(List<T> items, int size, int pageNum, int anchor, ToIntFunction<T> id) {
        int from = pageNum * size;
        if (anchor > 0) {
            from = 0;
            while (from < items.size() && id.applyAsInt(items.get(from)) >= anchor) {
                from++;
            }
        }
        from = Math.min(from, items.size());
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + Math.max(size, 1))));
    }

    private Station station(String code) {
        for (Station s : seed.stations) {
            if (s.code.equals(code)) {
                return s;
            }
        }
        return null;
    }

    private Bike dockedAt(Station s, String lockId) {
        for (Bike b : bikes.values()) {
            if (s.code.equals(b.station) && lockId.equals(b.lockId)) {
                return b;
            }
        }
        return null;
    }

    private int docked(Station s) {
        int n = 0;
        for (String lock : s.locks) {
            n += dockedAt(s, lock) != null ? 1 : 0;
        }
        return n;
    }

    private List<Object> locks(Station s) {
        List<Object> list = new ArrayList<>();
        for (String lock : s.locks) {
            Bike b = dockedAt(s, lock);
            String state = b == null ? "0" : "1";
            list.add(map("bikeId", b == null ? "" : b.bikeno, "canRent", state, "lockId", lock, "lockState", state));
        }
        return list;
    }

    private Map<String, Object> stationBean(Station s) {
        return map("code", s.code, "name", s.name, "mac", s.mac, "num", String.valueOf(docked(s)),
                "lontitude", coord(s.longitude), "latitude", coord(s.latitude));
    }

    private List<Station> byDistance(double lat, double lng) {
        List<Station> sorted = new ArrayList<>(seed.stations);
        Collections.sort(sorted, Comparator.comparingDouble(s -> distance(lat, lng, s.latitude, s.longitude)));
        return sorted;
    }

    /** Great-circle distance in metres between two WGS-84 points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double length(List<double[]> track) {
        double metres = 0;
        for (int i = 1; i < track.size(); i++) {
            metres += distance(track.get(i - 1)[0], track.get(i - 1)[1], track.get(i)[0], track.get(i)[1]);
        }
        return metres;
    }

    /** Resident identity card number: 17 digits and the ISO 7064 MOD 11-2 check character. */
    private static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> reply(int result, Object info) {
        return map("result", result, "info", info);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString().trim() : "";
    }

    private static double num(JsonObject p, String key) {
        try {
            return Double.parseDouble(str(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String coord(double degrees) {
        return String.format(Locale.US, "%.6f", degrees);
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
