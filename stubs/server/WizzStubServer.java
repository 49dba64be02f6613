/*
 * Stand-in for the app's backend server (the host behind the manifest's wizz_base_url), which
 * can't be had here. It answers the HTTP contract the app's ServerCall classes use, computing its
 * answers from the data files in stubs/server/data and from what it is sent and stores in memory
 * (customers, jobs, ratings). One extra endpoint, POST stub/dispatch, plays the dispatcher: it
 * moves a job to a status and returns the jobJSON payload a push would carry. GET privacy serves
 * the privacy page (data/privacy.html) to a browser, without the app's credentials.
 *
 * Start from the project root: java stubs/server/WizzStubServer.java [port]
 * System properties: wizz.stub.data (data folder, default stubs/server/data), wizz_auth_username
 * and wizz_auth_password (default: the manifest's credentials).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers each request through handle, which lets the photo and privacy paths through without
 * credentials, checks Basic auth for the rest, and then runs route under one lock on the server.
 * Data files are read once in the constructor, so edits to them need a restart. Customers, jobs
 * and ratings live only in maps and are lost on stop. stub/dispatch advances a job's status and
 * moves its driver, and the quote, eta, nearest-driver and track answers read the results.
 */
public class WizzStubServer {

    public static final int DEFAULT_PORT = 8089;

    private static final double EARTH_RADIUS_M = 6371000;
    private static final double METRES_PER_MILE = 1609.344;
    private static final int NEAREST_DRIVERS = 3;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final String authUser;
    private final String authPassword;
    private final SecureRandom random = new SecureRandom();

    // Data files, loaded once at start.
    private final List<Object> config;
    private final List<Place> places = new ArrayList<>();
    private final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, String[]> discounts = new HashMap<>();
    private final String terms;
    private final byte[] privacy;
    private final byte[] driverPhoto;

    // In memory only.
    private final Map<String, Customer> customers = new HashMap<>();
    private final Map<Long, Job> jobs = new LinkedHashMap<>();
    private final Map<Long, Rating> ratings = new LinkedHashMap<>();
    private int nextCustomerId = 1;
    private long nextJobId = 1001;

    private WizzStubServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("wizz.stub.data", "stubs/server/data"));
        authUser = System.getProperty("wizz_auth_username", "wizzapp");
        authPassword = System.getProperty("wizz_auth_password", "wizzsecret");
        config = Json.parseArray(read("config.json"));
        for (String[] row : readTsv("places.tsv"))
            places.add(new Place(row[0], row[1], row[2], Double.parseDouble(row[3]), Double.parseDouble(row[4]), row.length > 5 && row[5].equals("prediction")));
        for (String[] row : readTsv("drivers.tsv")) {
            Driver driver = new Driver(row);
            drivers.put(driver.id, driver);
        }
        for (String[] row : readTsv("accounts.tsv"))
            accounts.put(row[0], row);
        for (String[] row : readTsv("discounts.tsv"))
            discounts.put(row[0].toUpperCase(Locale.ROOT), row);
        terms = read("terms.txt").trim();
        privacy = Files.readAllBytes(dataDir.resolve("privacy.html"));
        driverPhoto = placeholderPng();

        // Binds to the loopback address only, so only clients on the same machine can reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server with fresh in-memory state on localhost:port.
     */
    public static WizzStubServer start(int port) throws IOException {
        return new WizzStubServer(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        WizzStubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        log("Wizz stub server on http://localhost:" + port + "/ with data from " + stub.dataDir.toAbsolutePath());
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
        String method = exchange.getRequestMethod();
        int code;
        try {
            // Glide loads the photo URL, and a browser the privacy page, without the app's headers.
            if (path.startsWith("stub/photo/")) {
                code = send(exchange, 200, "image/png", driverPhoto);
            } else if (path.equals("privacy")) {
                code = send(exchange, 200, "text/html; charset=utf-8", privacy);
            } else if (!isAuthorised(exchange)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"wizz\"");
                code = text(exchange, 401, "Unauthorised");
            } else {
                Map<String, String> params = params(exchange);
                Reply reply;
                // Handlers run on a cached thread pool. The lock keeps the id counters and the
                // maps from being changed by two requests at once.
                synchronized (this) {
                    reply = route(method, path, params, exchange);
                }
                code = reply.body instanceof String
                        ? text(exchange, reply.code, (String) reply.body)
                        : send(exchange, reply.code, "application/json; charset=utf-8", Json.write(reply.body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = text(exchange, 400, "Bad request: " + e.getMessage());
        }
        log(method + " /" + path + " -> " + code);
    }

    private Reply route(String method, String path, Map<String, String> p, HttpExchange exchange) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        switch (path) {
            case "api/v2/config/download":
                return get ? new Reply(200, config) : notAllowed();
            case "customer/appcustomer/verify":
                return post ? verify(p) : notAllowed();
            case "customer/appcustomer/create":
                return post ? create(p) : notAllowed();
            case "api/v2/addresses/history":
                return get ? history(p) : notAllowed();
            case "api/v2/addresses/autocomplete":
                return get ? autocomplete(p) : notAllowed();
            case "api/v2/addresses/geocode":
                return get ? geocode(p) : notAllowed();
            case "api/v2/addresses/placeid":
                return get ? placeId(p) : notAllowed();
            case "customer/booking/quote":
                return post ? quote(p, header(exchange, "companyID")) : notAllowed();
            case "customer/booking/add":
                return post ? add(p, header(exchange, "companyID")) : notAllowed();
            case "customer/booking/cancel":
                return post ? cancel(p) : notAllowed();
            case "customer/booking/eta":
                return post ? eta(p) : notAllowed();
            case "driver/nearestpubnub":
                return post ? nearestPubNub(p) : notAllowed();
            case "driver/nearestmanual":
                return post ? nearestManual(p) : notAllowed();
            case "customer/drivers/index/":
                return post ? driverPhotoUrl(p, baseUrl(exchange)) : notAllowed();
            case "customer/drivers/rate/":
                return post ? rate(p) : notAllowed();
            case "customer/account/validate":
                return post ? validateAccount(p) : notAllowed();
            case "customer/config/terms":
                return post ? new Reply(200, map("terms", terms)) : notAllowed();
            case "stub/dispatch":
                return post ? dispatch(p, baseUrl(exchange)) : notAllowed();
            default:
                if (get && path.startsWith("stub/track/"))
                    return track(path.substring("stub/track/".length()));
                return new Reply(404, "Not found: /" + path);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Customers

    /**
     * A known phone gets its details and a new verification code. The SMS the server would send
     * is written to the log.
     */
    private Reply verify(Map<String, String> p) {
        String phone = phone(p.get("phone"));
        if (phone.isEmpty())
            return new Reply(400, "Missing phone");
        Customer customer = customers.get(phone);
        String code = p.getOrDefault("activationCode", "");
        if (customer != null) {
            // A known phone gets a fresh code on every call. For an unknown phone the
            // activationCode the app sent is only echoed into the SMS log line.
            code = newCode(authCodeLength());
            customer.verificationCode = code;
        }
        if ("true".equals(p.get("sendSMS")))
            log("SMS to " + phone + ": <#> Your verification code is " + code + "\n    " + p.getOrDefault("appSignature", ""));
        if (customer == null)
            return new Reply(200, map("has_account", false));
        return new Reply(200, map("has_account", true, "verification_code", code, "first_name", customer.firstName,
                "last_name", customer.lastName, "email", customer.email, "customer_id", customer.id));
    }

    /**
     * Stores the customer under its phone. A phone that is already registered keeps its id and
     * takes the new details, so a retried request gets the same answer.
     */
    private Reply create(Map<String, String> p) {
        String phone = phone(p.get("phone"));
        if (phone.isEmpty())
            return new Reply(400, "Missing phone");
        Customer customer = customers.get(phone);
        if (customer == null) {
            customer = new Customer(nextCustomerId++, phone);
            customers.put(phone, customer);
        }
        customer.firstName = p.getOrDefault("first_name", "");
        customer.lastName = p.getOrDefault("last_name", "");
        customer.email = p.getOrDefault("email", "");
        return new Reply(200, map("customer_id", customer.id));
    }

    private int authCodeLength() {
        Object length = Json.path(config.get(0), "options", "authCodeLength");
        return length instanceof Number && ((Number) length).intValue() > 0 ? ((Number) length).intValue() : 4;
    }

    private String newCode(int length) {
        StringBuilder code = new StringBuilder();
        // The first digit is 1 to 9, so the code never starts with zero; with the default length
        // of 4 it looks like "5031".
        code.append(1 + random.nextInt(9));
        while (code.length() < length)
            code.append(random.nextInt(10));
        return code.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Addresses

    /**
     * The distinct addresses of the phone's past jobs, newest job first.
     */
    private Reply history(Map<String, String> p) {
        String phone = phone(p.get("phoneNumber"));
        Map<String, Object> seen = new LinkedHashMap<>();
        List<Job> list = new ArrayList<>(jobs.values());
        // Walks the jobs newest first: ids increase and the LinkedHashMap keeps insertion order.
        // putIfAbsent then keeps each address at the position of its newest job.
        for (int i = list.size() - 1; i >= 0; i--) {
            Job job = list.get(i);
            if (!job.phone.equals(phone))
                continue;
            for (Point point : job.route)
                seen.putIfAbsent(point.formatted, map("formatted", point.formatted, "lat", point.lat, "lng", point.lng));
        }
        return new Reply(200, new ArrayList<>(seen.values()));
    }

    /**
     * Places whose name and address hold every word of the query, nearest to lat/lng first.
     */
    private Reply autocomplete(Map<String, String> p) {
        double lat = number(p.get("lat")), lng = number(p.get("lng"));
        // An empty query splits into one empty word, which every place contains, so the first 10
        // places by distance are returned.
        String[] words = p.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            String text = place.formatted().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words)
                all &= text.contains(word);
            if (all)
                found.add(place);
        }
        found.sort(Comparator.comparingDouble(place -> distance(lat, lng, place.lat, place.lng)));
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < found.size() && i < 10; i++) {
            Map<String, Object> json = found.get(i).toJson();
            // A prediction comes without coordinates, as Places Autocomplete gives it: the app
            // resolves its placeID through api/v2/addresses/placeid.
            if (found.get(i).prediction) {
                json.put("lat", 0);
                json.put("lng", 0);
            }
            result.add(json);
        }
        return new Reply(200, result);
    }

    private Reply geocode(Map<String, String> p) {
        double lat = number(p.get("lat")), lng = number(p.get("lng"));
        Place nearest = null;
        for (Place place : places)
            if (nearest == null || distance(lat, lng, place.lat, place.lng) < distance(lat, lng, nearest.lat, nearest.lng))
                nearest = place;
        if (nearest == null)
            return new Reply(500, "No places configured");
        List<Object> result = new ArrayList<>();
        result.add(nearest.toJson());
        return new Reply(200, result);
    }

    private Reply placeId(Map<String, String> p) {
        for (Place place : places)
            if (place.id.equals(p.get("placeID")))
                return new Reply(200, place.toJson());
        return new Reply(404, "Unknown place id");
    }

    // ---------------------------------------------------------------------------------------------
    // Bookings

    private Reply quote(Map<String, String> p, String companyId) {
        Object priced = price(p, companyId);
        if (priced instanceof Reply)
            return (Reply) priced;
        Price price = (Price) priced;
        Map<String, Object> reply = map("price", money(price.total), "priceType", "Estimate",
                "preAuthPrice", money(price.total), "totalPriceBeforeDiscount", money(price.beforeDiscount));
        if (!"true".equals(p.get("ignorePolyline"))) {
            reply.put("polyline", Polyline.encode(price.route));
            reply.put("mins", price.minutes + " mins");
            Driver driver = nearestFreeDriver(price.route.get(0), p.get("vehicleType"));
            reply.put("eta", driver == null ? 0 : travelMinutes(distance(driver.lat, driver.lng, price.route.get(0).lat, price.route.get(0).lng), price.tariff));
        }
        return new Reply(200, reply);
    }

    /**
     * Stores the job at status 0, a card job with its pre-authorisation. A return date stores a second
     * job with the route reversed.
     */
    private Reply add(Map<String, String> p, String companyId) {
        Object priced = price(p, companyId);
        if (priced instanceof Reply)
            return (Reply) priced;
        Price price = (Price) priced;
        if ("2".equals(p.get("paymentType")) && (p.getOrDefault("receiptID", "").isEmpty() || p.getOrDefault("cardToken", "").isEmpty()
                || p.getOrDefault("consumerReference", "").isEmpty()))
            return new Reply(456, "The card payment for this booking was not authorised, please try again");
        Job job = newJob(p, price.route, p.getOrDefault("dateTime", ""), price.total);
        Map<String, Object> reply = map("jobID", job.id, "price", money(job.price));
        String returnDate = p.get("returnDate");
        if (returnDate != null && !returnDate.isEmpty()) {
            List<Point> back = new ArrayList<>(price.route);
            Collections.reverse(back);
            Job returnJob = newJob(p, back, returnDate, price.total);
            reply.put("returnID", returnJob.id);
            reply.put("returnPrice", money(returnJob.price));
        }
        return new Reply(200, reply);
    }

    private Job newJob(Map<String, String> p, List<Point> route, String dateTime, double price) {
        Job job = new Job(nextJobId++, phone(p.get("customerPhone")), route, dateTime, price);
        job.customerName = p.getOrDefault("customerName", "");
        job.vehicleType = p.get("vehicleType");
        job.paymentType = p.getOrDefault("paymentType", "1");
        job.notes = p.getOrDefault("driverNotes", "");
        if ("2".equals(job.paymentType))
            job.card = "Paid by card ending " + p.get("lastFourCharCard") + ", receipt " + p.get("receiptID");
        jobs.put(job.id, job);
        return job;
    }

    /**
     * The tariff of the company named by the companyID header applied to the straight-line
     * distance along pickup, vias and destination, with the vehicle's factor, the priority cost
     * and the discount code. Answers a Reply instead when the booking can't be priced (as an
     * account the server doesn't know).
     */
    private Object price(Map<String, String> p, String companyId) {
        String from = p.getOrDefault("fromAddress", ""), to = p.getOrDefault("destinationAddress", "");
        if (from.isEmpty() || to.isEmpty())
            return new Reply(400, "A pickup and a destination are needed for a price");
        if ("3".equals(p.get("paymentType")) && !accounts.containsKey(p.getOrDefault("account_id", "")))
            return new Reply(456, "The account on this booking is not recognised, please choose another payment type");
        List<Point> route = new ArrayList<>();
        route.add(Point.of(Json.parse(from)));
        String vias = p.getOrDefault("viaAddresses", "");
        if (!vias.isEmpty())
            for (Object via : (List<?>) Json.parse(vias))
                route.add(Point.of(via));
        route.add(Point.of(Json.parse(to)));

        Object companyConfig = companyConfig(companyId);
        Object tariff = Json.path(companyConfig, "tariff");
        double miles = 0;
        for (int i = 1; i < route.size(); i++)
            miles += distance(route.get(i - 1).lat, route.get(i - 1).lng, route.get(i).lat, route.get(i).lng) / METRES_PER_MILE;
        // Example: baseFare 3, perMile 2 and 5 miles give 13, which beats a minimumFare of 5. A
        // tariffFactor of 1.5 then makes 19.5.
        double fare = Math.max(num(tariff, "minimumFare"), num(tariff, "baseFare") + num(tariff, "perMile") * miles);
        fare *= vehicleFactor(companyConfig, p.get("vehicleType"));
        if (p.get("priority") != null)
            fare += number(String.valueOf(Json.path(companyConfig, "payment", "priority", "cost")).replaceAll("[^0-9.]", ""));
        fare = round(fare);

        double total = fare;
        String code = p.get("discountCode");
        if (code != null && !code.isEmpty()) {
            String[] discount = discounts.get(code.trim().toUpperCase(Locale.ROOT));
            if (discount == null)
                return new Reply(456, "The discount code " + code + " is not valid");
            double value = Double.parseDouble(discount[2]);
            // On a fare of 19.5, "percent" with value 10 gives 17.55, while any other type takes
            // the value off directly: 5 gives 14.5. The total never goes below 0.
            total = discount[1].equals("percent") ? fare * (100 - value) / 100 : fare - value;
            total = Math.max(0, round(total));
        }
        Price price = new Price();
        price.route = route;
        price.tariff = tariff;
        price.beforeDiscount = fare;
        price.total = total;
        price.minutes = travelMinutes(miles * METRES_PER_MILE, tariff);
        return price;
    }

    private Object companyConfig(String companyId) {
        for (Object element : config)
            if (String.valueOf(Json.path(element, "company", "companyID")).equals(companyId))
                return element;
        // An unknown or null companyID falls back to the first config element, which is how eta
        // always gets the first company's tariff.
        return config.get(0);
    }

    private double vehicleFactor(Object companyConfig, String vehicleType) {
        Object list = Json.path(companyConfig, "vehicle", "vehicleList");
        if (list instanceof List && vehicleType != null)
            for (Object vehicle : (List<?>) list)
                if (vehicleType.equals(Json.path(vehicle, "attribute")) && Json.path(vehicle, "tariffFactor") != null)
                    return num(vehicle, "tariffFactor");
        return 1;
    }

    private Reply cancel(Map<String, String> p) {
        Job job = jobs.get(longValue(p.get("job_id")));
        if (job == null)
            return new Reply(404, "Unknown job");
        // Statuses 5 and 6 count as finished. Any other status, including an already cancelled 7,
        // is set to 7 again.
        if (job.status == 5 || job.status == 6)
            return new Reply(409, "The job has already finished");
        job.status = 7;
        return new Reply(200, map("jobID", job.id, "status", job.status));
    }

    /**
     * Minutes from the job's driver to the pickup, or to the destination once on board.
     */
    private Reply eta(Map<String, String> p) {
        Job job = jobs.get(longValue(p.get("booking_id")));
        if (job == null)
            return new Reply(404, "Unknown job");
        Driver driver = drivers.get(job.driverId);
        if (driver == null)
            return new Reply(404, "No driver on this job yet");
        Point target = job.status >= 4 ? job.route.get(job.route.size() - 1) : job.route.get(0);
        int eta = travelMinutes(distance(driver.lat, driver.lng, target.lat, target.lng), Json.path(companyConfig(null), "tariff"));
        return new Reply(200, map("eta", eta, "lat", driver.lat, "lng", driver.lng));
    }

    // ---------------------------------------------------------------------------------------------
    // Drivers

    private Reply nearestManual(Map<String, String> p) {
        List<Object> positions = new ArrayList<>();
        for (Driver driver : nearestFreeDrivers(number(p.get("customer_latitude")), number(p.get("customer_longitude")), p.get("vehicle_type")))
            positions.add(map("id", driver.id, "lat", driver.lat, "lng", driver.lng));
        return new Reply(200, map("driverPositions", positions));
    }

    /**
     * The PubNub keys from the config, and the channels of the nearest free drivers.
     */
    private Reply nearestPubNub(Map<String, String> p) {
        Object pubnub = Json.path(config.get(0), "pubnub");
        if (pubnub == null)
            return new Reply(404, "PubNub is not configured");
        List<Object> channels = new ArrayList<>();
        for (Driver driver : nearestFreeDrivers(number(p.get("customer_latitude")), number(p.get("customer_longitude")), p.get("vehicle_type")))
            channels.add(Json.path(pubnub, "channelPrefix") + String.valueOf(driver.id));
        return new Reply(200, map("pubnub", map("subscribe_key", Json.path(pubnub, "subscribe_key"), "driver_auth_key", Json.path(pubnub, "driver_auth_key")),
                "driverChannels", channels));
    }

    private Reply driverPhotoUrl(Map<String, String> p, String baseUrl) {
        Driver driver = drivers.get((int) longValue(p.get("driver_id")));
        if (driver == null)
            return new Reply(404, "Unknown driver");
        return new Reply(200, map("url", baseUrl + "stub/photo/" + driver.id + ".png"));
    }

    /**
     * Stores the rating of a job's driver, one per job.
     */
    private Reply rate(Map<String, String> p) {
        int stars = (int) longValue(p.get("driver_rating"));
        int driverId = (int) longValue(p.get("driver_id"));
        long jobId = longValue(p.get("booking_id"));
        if (stars < 1 || stars > 5 || !drivers.containsKey(driverId))
            return new Reply(400, "A rating needs a known driver and 1 to 5 stars");
        ratings.put(jobId, new Rating(driverId, jobId, stars, p.getOrDefault("comment", "")));
        return new Reply(200, map("success", true, "rating", rating(driverId)));
    }

    /**
     * The driver's average rating rounded, 0 while nobody has rated the driver.
     */
    private int rating(int driverId) {
        int sum = 0, count = 0;
        for (Rating rating : ratings.values())
            if (rating.driverId == driverId) {
                sum += rating.stars;
                count++;
            }
        return count == 0 ? 0 : Math.round((float) sum / count);
    }

    private Driver nearestFreeDriver(Point point, String vehicleType) {
        List<Driver> list = nearestFreeDrivers(point.lat, point.lng, vehicleType);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Drivers of the vehicle type (any type when none is given) not on an active job, nearest
     * first.
     */
    private List<Driver> nearestFreeDrivers(double lat, double lng, String vehicleType) {
        Set<Integer> busy = new LinkedHashSet<>();
        for (Job job : jobs.values())
            if (job.status >= 1 && job.status <= 4)
                busy.add(job.driverId);
        List<Driver> list = new ArrayList<>();
        for (Driver driver : drivers.values())
            if (!busy.contains(driver.id) && (vehicleType == null || vehicleType.isEmpty() || vehicleType.equals(driver.vehicleType)))
                list.add(driver);
        list.sort(Comparator.comparingDouble(driver -> distance(lat, lng, driver.lat, driver.lng)));
        return list.subList(0, Math.min(NEAREST_DRIVERS, list.size()));
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts

    /**
     * customerPhone arrives as "00" and the phone's last 10 digits. An account with no phones
     * listed takes any phone.
     */
    private Reply validateAccount(Map<String, String> p) {
        String[] account = accounts.get(p.getOrDefault("accountIdentifier", "").trim());
        if (account == null)
            return new Reply(200, map("success", false, "failureReason", "We could not find an account with that number"));
        String phones = account.length > 3 ? account[3].trim() : "";
        if (!phones.isEmpty() && !List.of(phones.split(",")).contains(p.getOrDefault("customerPhone", "")))
            return new Reply(200, map("success", false, "failureReason", "Your phone number is not authorised to book on this account"));
        return new Reply(200, map("success", true, "accountID", Long.parseLong(account[1]), "accountName", account[2]));
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch (the stand-in's own endpoint)

    /**
     * Moves job jobID to status (0 waiting ... 7 cancelled). From status 1 on a job without a
     * driver gets the nearest free one; the driver is at the pickup on arrival and at the
     * destination on completion. Answers the jobJSON payload of the push for that change.
     */
    private Reply dispatch(Map<String, String> p, String baseUrl) {
        Job job = jobs.get(longValue(p.get("jobID")));
        if (job == null)
            return new Reply(404, "Unknown job");
        int status = (int) longValue(p.get("status"));
        if (status < 0 || status > 7)
            return new Reply(400, "status must be 0 to 7");
        // A job keeps the driver it was first given. Moving to status 0 or 7 never assigns one.
        if (status >= 1 && status <= 6 && !drivers.containsKey(job.driverId)) {
            Driver driver = nearestFreeDriver(job.route.get(0), job.vehicleType);
            if (driver == null)
                return new Reply(409, "No free driver for this job");
            job.driverId = driver.id;
        }
        job.status = status;
        Driver driver = drivers.get(job.driverId);
        if (driver != null && (status == 3 || status == 4)) {
            driver.lat = job.route.get(0).lat;
            driver.lng = job.route.get(0).lng;
        } else if (driver != null && status == 5) {
            driver.lat = job.route.get(job.route.size() - 1).lat;
            driver.lng = job.route.get(job.route.size() - 1).lng;
        }

        Map<String, Object> push = map("trip_id", job.id, "status", job.status, "trackmytaxi", baseUrl + "stub/track/" + job.id,
                "price", Base64.getEncoder().encodeToString(money(job.price).getBytes(StandardCharsets.UTF_8)));
        if (driver != null) {
            push.putAll(map("driver_id", driver.id, "driver_name", driver.name, "driver_phone", driver.phone,
                    "driver_lat", driver.lat, "driver_lng", driver.lng, "rating", rating(driver.id),
                    "vehicle_make", driver.make, "vehicle_model", driver.model, "vehicle_registration", driver.registration,
                    "vehicle_colour", driver.colour, "vehicle_photo", driver.photo));
            Object pubnub = Json.path(config.get(0), "pubnub");
            if ("PUBNUB".equals(Json.path(config.get(0), "options", "trackingMode")) && pubnub != null)
                push.putAll(map("sub_key", Json.path(pubnub, "subscribe_key"), "auth_key", Json.path(pubnub, "driver_auth_key"),
                        "channel", Json.path(pubnub, "channelPrefix") + String.valueOf(driver.id)));
        }
        log("Push for job " + job.id + ": jobJSON=" + Json.write(push));
        return new Reply(200, push);
    }

    /**
     * The page behind the push's trackmytaxi link.
     */
    private Reply track(String id) {
        Job job = jobs.get(longValue(id));
        if (job == null)
            return new Reply(404, "Unknown job");
        String[] names = {"Waiting", "Confirmed", "On route", "Arrived", "On board", "Completed", "No show", "Cancelled"};
        Driver driver = drivers.get(job.driverId);
        return new Reply(200, "Job " + job.id + ": " + names[job.status] + "\nFrom: " + job.route.get(0).formatted
                + "\nTo: " + job.route.get(job.route.size() - 1).formatted + (job.card == null ? "" : "\n" + job.card)
                + (driver == null ? "" : "\nDriver: " + driver.name + ", " + driver.colour + " " + driver.make + " " + driver.model
                + " " + driver.registration + " at " + driver.lat + "," + driver.lng));
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private boolean isAuthorised(HttpExchange exchange) {
        String auth = header(exchange, "Authorization");
        if (auth == null || !auth.startsWith("Basic "))
            return false;
        try {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(authUser + ":" + authPassword);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * The base URL the caller used to reach this server, for links it hands out.
     */
    private static String baseUrl(HttpExchange exchange) {
        String host = header(exchange, "Host");
        return "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort()) + "/";
    }

    /**
     * Query parameters, then a multipart or URL-encoded body.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = header(exchange, "Content-Type");
        // ISO-8859-1 maps each byte to one char, so the multipart split works on the raw bytes.
        // Each value is turned back into bytes and decoded as UTF-8.
        String bytes = new String(body, StandardCharsets.ISO_8859_1);
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : bytes.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0)
                    continue;
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (!name.find())
                    continue;
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n"))
                    value = value.substring(0, value.length() - 2);
                params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> out) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static int text(HttpExchange exchange, int code, String text) throws IOException {
        return send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpServer treats -1 as "no body" and 0 as a chunked body of unknown length, so an empty
        // body is sent as -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return code;
    }

    private static Reply notAllowed() {
        return new Reply(405, "Method not allowed");
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    /**
     * Tab-separated rows; blank lines and lines starting with # are skipped.
     */
    private List<String[]> readTsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : read(name).split("\r?\n"))
            if (!line.isBlank() && !line.startsWith("#"))
                rows.add(line.split("\t", -1));
        return rows;
    }

    /**
     * A plain grey head-and-shoulders placeholder for every driver photo.
     */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xDDDDDD));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0x999999));
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Phones compare in E.164 without spaces.
     */
    private static String phone(String phone) {
        return phone == null ? "" : phone.replace(" ", "");
    }

    private static double number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longValue(String value) {
        return (long) number(value);
    }

    private static double num(Object json, String key) {
        Object value = Json.path(json, key);
        return value instanceof Number ? ((Number) value).doubleValue() : number(value == null ? null : value.toString());
    }

    private static double round(double value) {
        // Rounds to whole pennies: 19.456 becomes 19.46.
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.UK, "£%.2f", value);
    }

    /**
     * Whole minutes at the tariff's average speed, at least 1.
     */
    private static int travelMinutes(double metres, Object tariff) {
        double mph = num(tariff, "averageSpeedMph");
        // Example: 3 miles at the default 20 mph gives 9 minutes. Anything under one minute is
        // raised to 1.
        return (int) Math.max(1, Math.ceil(metres / METRES_PER_MILE / (mph > 0 ? mph : 20) * 60));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static void log(String line) {
        System.out.println("[wizz-stub] " + line);
    }

    // ---------------------------------------------------------------------------------------------
    // Records

    private static class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private static class Price {
        List<Point> route;
        Object tariff;
        double beforeDiscount;
        double total;
        int minutes;
    }

    private static class Customer {
        final int id;
        final String phone;
        String firstName = "", lastName = "", email = "", verificationCode = "";

        Customer(int id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    private static class Job {
        final long id;
        final String phone;
        final List<Point> route;
        final String dateTime;
        final double price;
        String customerName, vehicleType, paymentType, notes, card;
        int status;
        int driverId;

        Job(long id, String phone, List<Point> route, String dateTime, double price) {
            this.id = id;
            this.phone = phone;
            this.route = route;
            this.dateTime = dateTime;
            this.price = price;
        }
    }

    private static class Rating {
        final int driverId;
        final long jobId;
        final int stars;
        final String comment;

        Rating(int driverId, long jobId, int stars, String comment) {
            this.driverId = driverId;
            this.jobId = jobId;
            this.stars = stars;
            this.comment = comment;
        }
    }

    private static class Driver {
        final int id;
        final String name, phone, vehicleType, make, model, registration, colour, photo;
        double lat, lng;

        /**
         * id, name, phone, vehicle type, make, model, registration, colour, photo asset, lat, lng.
         */
        Driver(String[] row) {
            id = Integer.parseInt(row[0]);
            name = row[1];
            phone = row[2];
            vehicleType = row[3];
            make = row[4];
            model = row[5];
            registration = row[6];
            colour = row[7];
            photo = row[8];
            lat = Double.parseDouble(row[9]);
            lng = Double.parseDouble(row[10]);
        }
    }

    /**
     * A place of the data file; its formatted address is the name, a comma and the address lines.
     */
    private static class Place {
        final String id, name, address;
        final double lat, lng;
        final boolean prediction;

        Place(String id, String name, String address, double lat, double lng, boolean prediction) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.prediction = prediction;
        }

        String formatted() {
            return name + ", " + address;
        }

        Map<String, Object> toJson() {
            return map("formatted", formatted(), "lat", lat, "lng", lng, "placeID", id);
        }
    }

    /**
     * One stop of a job, as the app sends it: {"lat":"..","lng":"..","formatted":".."}.
     */
    private static class Point {
        final String formatted;
        final double lat, lng;

        Point(String formatted, double lat, double lng) {
            this.formatted = formatted;
            this.lat = lat;
            this.lng = lng;
        }

        static Point of(Object json) {
            return new Point(String.valueOf(Json.path(json, "formatted")), Double.parseDouble(String.valueOf(Json.path(json, "lat"))),
                    Double.parseDouble(String.valueOf(Json.path(json, "lng"))));
        }
    }

    /**
     * Google's encoded polyline format, with extra points along each straight leg so the drawn route
     * has a middle point near its middle.
     */
    private static class Polyline {

        static String encode(List<Point> stops) {
            StringBuilder out = new StringBuilder();
            long lastLat = 0, lastLng = 0;
            for (int i = 0; i < stops.size(); i++) {
                Point a = stops.get(i);
                Point b = i + 1 < stops.size() ? stops.get(i + 1) : null;
                // Adds one point per 250 m of a leg, from 1 up to 20 points, at fractions s/steps
                // from 0. A 1 km leg gives points at 0, 0.25, 0.5 and 0.75 of the way, and the
                // next leg starts at its far end. The last stop adds just itself.
                int steps = b == null ? 1 : (int) Math.max(1, Math.min(20, distance(a.lat, a.lng, b.lat, b.lng) / 250));
                for (int s = 0; s < steps; s++) {
                    double f = (double) s / steps;
                    double lat = b == null ? a.lat : a.lat + (b.lat - a.lat) * f;
                    double lng = b == null ? a.lng : a.lng + (b.lng - a.lng) * f;
                    long latE5 = Math.round(lat * 1e5), lngE5 = Math.round(lng * 1e5);
                    value(latE5 - lastLat, out);
                    value(lngE5 - lastLng, out);
                    lastLat = latE5;
                    lastLng = lngE5;
                }
            }
            return out.toString();
        }

        private static void value(long delta, StringBuilder out) {
            // Zigzag sign folding: -1 becomes 1 and 1 becomes 2. Each 5-bit group is then written,
            // low bits first, as a char offset by 63, with 0x20 set on every group but the last.
            long v = delta < 0 ? ~(delta << 1) : delta << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
        }
    }

    /**
     * A small JSON reader and writer: objects become LinkedHashMaps, arrays Lists, numbers Doubles or
     * Longs.
     */
    private static class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.at != text.length())
                throw json.error("trailing text");
            return value;
        }

        @SuppressWarnings("unchecked")
        static List<Object> parseArray(String text) {
            Object value = parse(text);
            if (!(value instanceof List))
                throw new IllegalArgumentException("JSON array expected");
            return (List<Object>) value;
        }

        /**
         * The value under the keys, or null where an object or key is missing.
         */
        static Object path(Object json, String... keys) {
            for (String key : keys)
                json = json instanceof Map ? ((Map<?, ?>) json).get(key) : null;
            return json;
        }

        private Object value() {
            space();
            if (at >= text.length())
                throw error("value expected");
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (peek('}'))
                    return map;
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                space();
                if (peek(']'))
                    return list;
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"')
                return string();
            for (String word : new String[]{"true", "false", "null"})
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0)
                at++;
            if (start == at)
                throw error("unexpected character");
            String number = text.substring(start, at);
            // Whole numbers become Long and all others Double, so callers test for Number and do
            // not test for a single boxed type.
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (at < text.length()) {
                char c = text.charAt(at++);
                if (c == '"')
                    return out.toString();
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = text.charAt(at++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                    default: out.append(e);
                }
            }
            throw error("unterminated string");
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at)))
                at++;
        }

        private boolean peek(char c) {
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c))
                throw error("'" + c + "' expected");
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("JSON " + message + " at " + at);
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (!first)
                        out.append(',');
                    first = false;
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    if (i > 0)
                        out.append(',');
                    write(((List<?>) value).get(i), out);
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\')
                        out.append('\\').append(c);
                    else if (c == '\n')
                        out.append("\\n");
                    else if (c < 0x20)
                        out.append(String.format("\\u%04x", (int) c));
                    else
                        out.append(c);
                }
                out.append('"');
            } else if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
                out.append(((Double) value).longValue());
            } else {
                out.append(value);
            }
        }
    }
}
